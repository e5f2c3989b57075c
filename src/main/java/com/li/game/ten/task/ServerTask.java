/*
 * Base class for the server Runnables. request builds a GET URL from a path and name-value pairs,
 * reads the whole body as JSON and returns it only when it carries the success flag. keepRankList
 * then stores the ranking such an answer holds. Every failure becomes a null answer or a false
 * result, so subclasses never see an exception.
 */
package com.li.game.ten.task;

import com.li.game.ten.domain.Constant;
import com.li.game.ten.domain.UserRank;
import com.li.game.ten.manager.ResourceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 服务器任务: a task that asks the game server at Constant.SERVER_URL over HTTP.
 */
abstract class ServerTask implements Runnable {
	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 5000;

	/**
	 * Sends path with the given name and value pairs as its query.
	 * @return the server's answer when it carries SUC_FLAG; null for a FAL_FLAG answer, an
	 *         unreachable server or an answer that is not JSON
	 */
	protected JSONObject request(String path, String... params){
		HttpURLConnection conn = null;
		try {
			StringBuilder url = new StringBuilder(Constant.SERVER_URL).append(path);
			// params alternate between name and value: request("/score", "userId", "A", "score",
			// "20") gives SERVER_URL + "/score?userId=A&score=20". Only the values are
			// URL-encoded, and an odd count throws inside the try, so the call returns null.
			for (int i = 0; i < params.length; i += 2) {
				url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			InputStream in = conn.getInputStream();
			// The \A delimiter makes the whole stream a single token; an empty body makes next
			// throw, so the call returns null.
			String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			JSONObject answer = new JSONObject(text);
			// An answer with no flag does not equal SUC_FLAG, so it also returns null.
			if (Constant.SUC_FLAG.equals(answer.optString("flag"))) {
				return answer;
			}
		} catch (Exception e) {
			System.out.println(path + " failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * The ranking in the server's order, best first.
	 */
	protected static List<UserRank> parseRankList(JSONObject answer) throws JSONException {
		JSONArray array = answer.getJSONArray("rank");
		List<UserRank> list = new ArrayList<UserRank>(array.length());
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// Each entry needs userId, name and score; one bad entry throws, and the whole list is
			// lost.
			list.add(new UserRank(item.getLong("userId"), item.getString("name"), item.getInt("score")));
		}
		return list;
	}

	/**
	 * Puts the ranking of a successful answer into ResourceManager.
	 * @return false, leaving the ranking as it was, when there is no answer or no ranking in it
	 */
	protected static boolean keepRankList(JSONObject answer) {
		if (answer == null) {
			return false;
		}
		try {
			ResourceManager.getInstance().setUserRankList(parseRankList(answer));
			return true;
		} catch (JSONException e) {
			System.out.println("bad ranking: " + e);
			return false;
		}
	}
}
