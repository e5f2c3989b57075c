/*
 * Runnable that sends /init with the device id and the package name, then reads the whole answer.
 * Every top-level key except thisApp is required, and all of them are read before the first store.
 * A missing key throws a JSONException, which the catch logs.
 */
package com.li.game.ten.task;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.li.game.ten.domain.AppConfig;
import com.li.game.ten.domain.UserRank;
import com.li.game.ten.manager.ResourceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化用户数据: registers this device with the server and fills ResourceManager with the user's
 * id and name, the ranking, the app list with this app's own entry, the more-games switch and
 * the ad index. On any failure ResourceManager stays as it was.
 */
public class InitUserInfoTask extends ServerTask {
	private Context context;

	public InitUserInfoTask(Context context){
		this.context = context;
	}

	@Override
	public void run() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			// Without a device id there is no user id to send, so the task stops before any
			// request.
			if (imei == null) {
				return;
			}
			JSONObject answer = request("/init", "userId", imei, "pkg", context.getPackageName());
			// A null answer covers an unreachable server, a body that is not JSON and a flag other
			// than SUC_FLAG.
			if (answer == null) {
				return;
			}
			String name = answer.getString("name");
			List<UserRank> rankList = parseRankList(answer);
			JSONArray apps = answer.getJSONArray("apps");
			// Makes one AppConfig per entry, in the server's order; each entry needs both appName
			// and appUrl.
			List<AppConfig> appList = new ArrayList<AppConfig>(apps.length());
			for (int i = 0; i < apps.length(); i++) {
				appList.add(parseApp(apps.getJSONObject(i)));
			}
			// optJSONObject gives null when thisApp is absent or is not an object, and
			// thisAppConfig is then set to null.
			JSONObject thisApp = answer.optJSONObject("thisApp");
			boolean showMoreGame = answer.getBoolean("showMoreGame");
			int adIndex = answer.getInt("adIndex");

			ResourceManager manager = ResourceManager.getInstance();
			ResourceManager.IMEI = imei;
			ResourceManager.NAME = name;
			manager.setUserRankList(rankList);
			manager.setAppInfoList(appList);
			manager.setThisAppConfig(thisApp == null ? null : parseApp(thisApp));
			manager.setShowMoreGame(showMoreGame);
			manager.setAdIndex(adIndex);
		} catch (Exception e) {
			// Any exception, from the telephony call or from parsing, ends the task after this log
			// line, and nothing is retried.
			System.out.println("init user info failed: " + e);
		}
	}

	private AppConfig parseApp(JSONObject app) throws Exception {
		return new AppConfig(app.getString("appName"), app.getString("appUrl"));
	}
}
