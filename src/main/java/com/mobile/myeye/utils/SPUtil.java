/*
 * Reads and writes typed settings in the private "settings" preferences file through one kept
 * instance, which is tied to the current application context.
 */
package com.mobile.myeye.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in one SharedPreferences file. */
public class SPUtil {
	private static SPUtil instance;
	private final Context app;
	private final SharedPreferences sp;

	private SPUtil(Context context) {
		app = context.getApplicationContext();
		sp = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/** The settings of context's application (a new one when the application is another). */
	public static synchronized SPUtil getInstance(Context context) {
		// The instance is rebuilt only when the application context differs, so all screens share
		// one SharedPreferences handle.
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new SPUtil(context);
		}
		return instance;
	}

	public boolean getSettingParam(String key, boolean defValue) {
		// A key stored under another type throws ClassCastException instead of returning defValue.
		return sp.getBoolean(key, defValue);
	}

	public int getSettingParam(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public String getSettingParam(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setSettingParam(String key, boolean value) {
		// apply updates memory at once and writes the file in the background, so a read right
		// after this call sees the new value.
		sp.edit().putBoolean(key, value).apply();
	}

	public void setSettingParam(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public void setSettingParam(String key, String value) {
		sp.edit().putString(key, value).apply();
	}
}
