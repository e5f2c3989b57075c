/*
 * Runnable that sends only the user id to /adStat and ignores the answer.
 */
package com.li.game.ten.task;

import com.li.game.ten.manager.ResourceManager;

/**
 * 广告统计: reports to the server that this user closed an interstitial.
 */
public class adStatTask extends ServerTask {

	@Override
	public void run() {
		request("/adStat", "userId", ResourceManager.IMEI);
	}
}
