/*
 * Captures FunSDK log lines into a bounded in-memory queue that other code reads through the
 * static getLoggingList. onStartCommand reads the logging settings and sets up SDK logging with a
 * server, port, log file and type mask. The SDK then delivers lines to OnFunSDKResult, which
 * stamps each one with the time, device model, app version and SDK level.
 */
package com.mobile.myeye.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.entity.Logging;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;

import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class LoggingService extends Service implements IFunSDKResult {
	private static final int MAX_LOGGING_COUNT = 800;
	/**
	 * Static, and replaced with an empty queue whenever the service is created, so earlier entries
	 * are lost at that point.
	 */
	private static Queue<Logging> logList;
	private int userId;
	/**
	 * Stays empty if the package info lookup fails.
	 */
	private String version = "";
	private String mobile = "";
	private int androidVersion;
	private int logType;

	@Override
	public void onCreate() {
		super.onCreate();
		logList = new ArrayBlockingQueue<>(MAX_LOGGING_COUNT);
		userId = FunSDK.RegUser(this);
		try {
			version = this.getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mobile = Build.MODEL;
		androidVersion = Build.VERSION.SDK_INT;

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		FunSDK.UnRegUser(userId);
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// The three settings are ORed into one mask; with the defaults 1, 2 and 0, the mask is 3.
		logType = SPUtil.getInstance(this).getSettingParam("logging_ui",
				1)
				| SPUtil.getInstance(this).getSettingParam("logging_file",
						2)
				| SPUtil.getInstance(this).getSettingParam("logging_net",
						0);
		FunSDK.LogInit(userId, SPUtil.getInstance(this).getSettingParam(
				"logging_server", "203.0.113.10"), SPUtil.getInstance(this)
				.getSettingParam("logging_port", 9911), MyEyeApplication.DEFAULT_PATH
				+ "logging.log", logType);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
		case 5099:
			// log line from the SDK; the oldest entry is dropped when the queue is full
			if (MyUtils.notEmpty(ex.str)) {
				Logging log = new Logging(MyUtils.date2Str(
						"yyyy-MM-dd HH:mm:ss", new Date()), mobile, version,
						androidVersion, ex.str);
				// For example, with 800 entries stored, offer fails, the oldest entry is polled
				// and the new one is added, keeping the size at 800.
				if (!getLoggingList().offer(log)) {
					getLoggingList().poll();
					getLoggingList().offer(log);
				}
			}
			break;
		}
		return 0;
	}

	/**
	 * Creates the queue on demand, so callers get a queue even before the service has been
	 * created.
	 */
	public static Queue<Logging> getLoggingList() {
		if (logList == null)
			logList = new ArrayBlockingQueue<Logging>(MAX_LOGGING_COUNT);
		return logList;
	}
}
