package com.li.game.ten.task;

import com.li.game.ten.manager.ResourceManager;

import org.json.JSONObject;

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
		JSONObject answer = request("/score", "userId", ResourceManager.IMEI, "score", String.valueOf(score));
		try {
			if (answer != null) {
				ResourceManager.getInstance().setUserRankList(parseRankList(answer));
			}
		} catch (Exception e) {
			System.out.println("submit score failed: " + e);
		}
	}
}
