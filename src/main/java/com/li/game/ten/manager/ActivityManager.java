/*
 * Process-wide singleton that tracks game activities in a queue. Registering a new activity first
 * finishes every activity queued before it, so afterwards only the newest one is left.
 */
package com.li.game.ten.manager;

import android.app.Activity;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 游戏activity管理器
 *
 */
public class ActivityManager {
	private static ActivityManager actManager = new ActivityManager();
	private LinkedBlockingQueue<Activity> activityQueue = new LinkedBlockingQueue<Activity>();
	
	private ActivityManager(){}
	
	public static ActivityManager getInstance(){
		return actManager;
	}
	
	public void addActivity(Activity newActivity){
		finishAllActivity();
		// The new activity is queued after the drain, so its own registration does not finish it.
		activityQueue.add(newActivity);
	}
	
	private void closeActivity(Activity oldActivity) {
		if (oldActivity != null) {
			try {
				// Exceptions from finish are swallowed, so one failing activity does not stop the
				// rest of the queue from draining.
				oldActivity.finish();
			} catch (Exception e) {
			}
		}
	}
	
	public void finishAllActivity(){
		Activity oldActivity;
		while(true){
			oldActivity = activityQueue.poll();
			if (oldActivity == null) {
				break;
			}
			closeActivity(oldActivity);
		}
	}
}
