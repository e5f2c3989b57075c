/*
 * Holds, as one shared instance, the server data used across the app. InitUserInfoTask fills every
 * field, ChangeNameTask and SubmitScoreTask replace the name and the ranking, and the dialogs and
 * screens read them. Every field is volatile, so a value written on a pool thread is seen by the
 * main thread on its next read; the lists are swapped for new objects rather than changed in
 * place.
 */
package com.li.game.ten.manager;

import com.li.game.ten.domain.AppConfig;
import com.li.game.ten.domain.UserRank;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络资源管理器: what the server told about this user and this app. The tasks fill it on pool
 * threads and the screens read it, so each value is replaced whole.
 */
public class ResourceManager {
	/**
	 * Created when the class loads, so getInstance never returns null and needs no lock.
	 */
	private static ResourceManager resourceManager = new ResourceManager();
	/**
	 * The user's name and the device's id, which is the user's id on the server.
	 */
	public static volatile String NAME = "";
	/**
	 * Keeps its initial value until InitUserInfoTask succeeds, and every task sends it as userId.
	 */
	public static volatile String IMEI = "";
	private volatile List<UserRank> userRankList = new ArrayList<UserRank>();
	private volatile List<AppConfig> appInfoList = new ArrayList<AppConfig>();
	private volatile AppConfig thisAppConfig;
	private volatile boolean showMoreGame;
	private volatile int adIndex;
	
	private ResourceManager(){
	}
	
	public static ResourceManager getInstance(){
		return resourceManager;
	}

	public List<UserRank> getUserRankList() {
		return userRankList;
	}

	public void setUserRankList(List<UserRank> userRankList) {
		this.userRankList = userRankList;
	}

	public List<AppConfig> getAppInfoList() {
		return appInfoList;
	}

	public void setAppInfoList(List<AppConfig> appInfoList) {
		this.appInfoList = appInfoList;
	}

	public AppConfig getThisAppConfig() {
		return thisAppConfig;
	}

	public void setThisAppConfig(AppConfig thisAppConfig) {
		this.thisAppConfig = thisAppConfig;
	}

	public boolean isShowMoreGame() {
		return showMoreGame;
	}

	public void setShowMoreGame(boolean showMoreGame) {
		this.showMoreGame = showMoreGame;
	}

	public int getAdIndex() {
		return adIndex;
	}

	public void setAdIndex(int adIndex) {
		this.adIndex = adIndex;
	}
}
