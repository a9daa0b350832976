package com.mobile.myeye.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in one SharedPreferences file. */
public class SPUtil {
	private static SPUtil instance;
	private final SharedPreferences sp;

	private SPUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static synchronized SPUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SPUtil(context);
		}
		return instance;
	}

	public boolean getSettingParam(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public int getSettingParam(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public String getSettingParam(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setSettingParam(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	public void setSettingParam(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public void setSettingParam(String key, String value) {
		sp.edit().putString(key, value).apply();
	}
}
