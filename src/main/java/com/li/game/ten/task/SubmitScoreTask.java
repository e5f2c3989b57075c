/*
 * Runnable that sends one score for this device's userId.
 */
package com.li.game.ten.task;

import com.li.game.ten.manager.ResourceManager;

/**
 * 提交分数: sends a game's score; the server keeps the user's best and answers with the ranking,
 * which replaces ResourceManager's.
 */
public class SubmitScoreTask extends ServerTask {
	private int score;

	public SubmitScoreTask(int score){
		this.score = score;
	}

	@Override
	public void run() {
		// The boolean from keepRankList is dropped; on failure the old ranking simply stays.
		keepRankList(request("/score", "userId", ResourceManager.IMEI, "score", String.valueOf(score)));
	}
}
