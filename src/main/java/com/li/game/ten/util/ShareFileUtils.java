/*
 * Static helpers over one private preferences file named by FILE_NAME; each call fetches the file
 * again from the stored context.
 */
package com.li.game.ten.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地数据: numbers kept in the app's SharedPreferences. setContext must run first.
 */
public class ShareFileUtils {
	private static final String FILE_NAME = "ten_data";
	private static Context context;

	public static void setContext(Context context){
		// Keeps the application context, so no activity is held beyond its life.
		ShareFileUtils.context = context.getApplicationContext();
	}

	private static SharedPreferences getPreferences(){
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(String key, int defValue){
		return getPreferences().getInt(key, defValue);
	}

	public static void setInt(String key, int value){
		// apply writes to disk in the background, but a later getInt sees the value at once.
		getPreferences().edit().putInt(key, value).apply();
	}

	public static long getLong(String key, long defValue){
		return getPreferences().getLong(key, defValue);
	}

	public static void setLong(String key, long value){
		getPreferences().edit().putLong(key, value).apply();
	}
}
