/*
 * Runnable that sends a new name for this device's userId.
 */
package com.li.game.ten.task;

import com.li.game.ten.manager.ResourceManager;

/**
 * 修改名称: renames the user on the server, then in ResourceManager.NAME and its ranking.
 */
public class ChangeNameTask extends ServerTask {
	private String name;

	public ChangeNameTask(String name){
		this.name = name;
	}

	@Override
	public void run() {
		// NAME changes only when keepRankList stores the answer's ranking, so a failed request, or
		// an answer without a valid ranking, keeps the old name.
		if (keepRankList(request("/name", "userId", ResourceManager.IMEI, "name", name))) {
			ResourceManager.NAME = name;
		}
	}
}
