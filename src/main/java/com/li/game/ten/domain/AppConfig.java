/*
 * One app entry from the server's answer; InitUserInfoTask builds it and the app list rows show
 * its name.
 */
package com.li.game.ten.domain;

/**
 * 应用信息: an app's name and link, as the server lists them.
 */
public class AppConfig {
	private String appName;
	private String appUrl;
	
	public AppConfig(String appName, String appUrl){
		this.appName = appName;
		this.appUrl = appUrl;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppUrl() {
		return appUrl;
	}
}
