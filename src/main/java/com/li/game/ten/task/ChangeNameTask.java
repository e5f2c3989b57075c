package com.li.game.ten.task;

import com.li.game.ten.manager.ResourceManager;

import org.json.JSONObject;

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
		JSONObject answer = request("/name", "userId", ResourceManager.IMEI, "name", name);
		try {
			if (answer != null) {
				ResourceManager.getInstance().setUserRankList(parseRankList(answer));
				ResourceManager.NAME = name;
			}
		} catch (Exception e) {
			System.out.println("change name failed: " + e);
		}
	}
}
