/*
 * Stores the player's stamina through ShareFileUtils as a count capped at BODY_MAX_VALUE, together
 * with a timestamp. decreaseBody spends one unit; increaseBody and addFullBody add units back. The
 * timestamp is set when the count drops from full and is reset to 0 whenever the count reaches
 * full, so 0 goes with a full bar. A count that was never stored reads as full.
 */
package com.li.game.ten.manager;

import com.li.game.ten.util.ShareFileUtils;

/**
 * 体力管理器
 *
 */
public class BodyManager {
	private static BodyManager bodyManager = new BodyManager();
	public static final String OWN_BODY_VALUE = "own_body_value";
	public static final int BODY_MAX_VALUE = 3; // 体力最大值
	public static final int ADD_BODY_TIME = 30; // 增加体力一个单位的时间
	public static final String BODY_TIME = "body_time";
	public static final int BODY_GRID_NUM = 5; // 消去方块可以得到的体力
	public static final int BODY_VIEW_SIZE = 10; // 体力视图内容大小
	
	private BodyManager(){
		
	}
	
	public static BodyManager getInstance(){
		return bodyManager;
	}
	
	public String getBodyText(){
		StringBuffer sb = new StringBuffer();
		int ownBodyValue = ShareFileUtils.getInt(OWN_BODY_VALUE, BODY_MAX_VALUE);
		// For example, 2 units stored gives "2/3".
		sb.append(ownBodyValue).append("/").append(BODY_MAX_VALUE);
		return sb.toString();
	}
	
	public boolean isNeedAddBody(){
		int ownBodyValue = ShareFileUtils.getInt(OWN_BODY_VALUE, BODY_MAX_VALUE);
		return ownBodyValue != BODY_MAX_VALUE;
	}
	
	/**
	 * Adds one unit, not a full refill; if that unit fills the bar, the timestamp is cleared.
	 */
	public void addFullBody(){
		int ownBodyValue = ShareFileUtils.getInt(OWN_BODY_VALUE, BODY_MAX_VALUE);
		if (ownBodyValue < BODY_MAX_VALUE) {
			ownBodyValue++;
			ShareFileUtils.setInt(OWN_BODY_VALUE, ownBodyValue);
			if (ownBodyValue >= BODY_MAX_VALUE) {
				ShareFileUtils.setLong(BODY_TIME, 0);
			}
		}
	}
	
	public boolean increaseBody(int num){
		int ownBodyValue = ShareFileUtils.getInt(OWN_BODY_VALUE, BODY_MAX_VALUE);
		// At full, nothing is written and false is returned.
		if (ownBodyValue < BODY_MAX_VALUE) {
			ownBodyValue += num;
			if (ownBodyValue >= BODY_MAX_VALUE) {
				// The result is clamped to the maximum, e.g. 2 plus 5 becomes 3.
				ownBodyValue = BODY_MAX_VALUE;
			}
			ShareFileUtils.setInt(OWN_BODY_VALUE, ownBodyValue);
			long nowTime = getNowTime();
			// While still below full, each gain restarts the timestamp at the current time; at
			// full it is reset to 0.
			if (ownBodyValue == BODY_MAX_VALUE) {
				nowTime = 0;
			}
			ShareFileUtils.setLong(BODY_TIME, nowTime);
			return true;
		}
		return false;
	}
	
	public boolean decreaseBody(){
		int ownBodyValue = ShareFileUtils.getInt(OWN_BODY_VALUE, BODY_MAX_VALUE);
		// With no stamina left, nothing changes and false tells the caller the spend failed.
		if (ownBodyValue <= 0) {
			return false;
		}
		// The timestamp starts only when the bar leaves full, so later spends keep that first
		// start time.
		if (ownBodyValue == BODY_MAX_VALUE) {
			ShareFileUtils.setLong(BODY_TIME, getNowTime());
		}
		ownBodyValue--;
		ShareFileUtils.setInt(OWN_BODY_VALUE, ownBodyValue);
		return true;
	}
	
	public int getOwnBodyValue(){
		return ShareFileUtils.getInt(OWN_BODY_VALUE, BODY_MAX_VALUE);
	}
	
	public long getLastBodyTime(){
		return ShareFileUtils.getLong(BODY_TIME, 0);
	}
	
	public long getNowTime(){
		return System.currentTimeMillis();
	}
}
