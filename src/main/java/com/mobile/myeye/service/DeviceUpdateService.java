/*
 * Runs a device firmware upgrade through FunSDK and reports its progress both as a system
 * notification and as broadcasts to the device settings screen. onStartCommand reads the upgrade
 * value from the intent. It either shows a newest-version toast or starts the upgrade on the
 * device selected in DataCenter. SDK callbacks then arrive in OnFunSDKResult, which edits the
 * shared notification builder under one id and sends status broadcasts. After success it requests
 * device info and stores the reply in DataCenter.
 */
package com.mobile.myeye.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.utils.MyUtils;

@SuppressLint("NewApi")
public class DeviceUpdateService extends Service implements IFunSDKResult {
	/**
	 * One notification id is reused, so each stage replaces the previous notification rather than
	 * stacking a new one.
	 */
	private static final int ID = 30;
	/**
	 * Kept across starts; a negative value means no upgrade is requested.
	 */
	private int checkUpgrade = -1;
	private int userId;
	private NotificationManager mManager;
	private Notification.Builder mBuilder;

	public void onCreate() {
		super.onCreate();
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mBuilder = new Notification.Builder(this)
				.setContentTitle(getString(R.string.Video_Update))
				.setContentText(getString(R.string.Can_Upgrade))
				.setSmallIcon(R.drawable.myeye).setAutoCancel(true);
		userId = FunSDK.GetId(userId, this);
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
		int temp;
		if (intent != null) {
			// A null intent keeps the previous checkUpgrade value (-1 before any). An intent
			// without the extra gives -1.
			checkUpgrade = intent.getIntExtra("checkUpgrade", -1);
		}

		// Both branches return the base class result, so only the toast or the upgrade call
		// differs.
		if (checkUpgrade < 0) {
			Toast.makeText(this, R.string.Version_newest, Toast.LENGTH_SHORT)
					.show();
			temp = super.onStartCommand(intent, flags, startId);
		} else {
			FunSDK.DevStartUpgrade(userId,
					DataCenter.Instance().strOptDevID, checkUpgrade, 0);
			temp = super.onStartCommand(intent, flags, startId);
		}
		return temp;
	}

	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
		case 5103:
			// device is reconnecting after the upgrade
			mManager.cancel(ID);
			sendMessage(true, getString(R.string.Reconnecting));
			// The builder is rebuilt rather than edited, which drops any progress bar and turns
			// auto-cancel off; later cases keep editing this new builder.
			mBuilder = new Notification.Builder(this)
					.setContentTitle(getString(R.string.Video_Update))
					.setContentText(getString(R.string.Reconnecting))
					.setSmallIcon(R.drawable.myeye).setAutoCancel(false);
			mManager.notify(ID, mBuilder.build());
			break;
		case 5104:
			sendMessage(false, getString(R.string.Device_Update_Success));
			mBuilder.setContentText(getString(R.string.Device_Update_Success));
			mManager.notify(ID, mBuilder.build());
			// Asks for attribute 4; the 5109 case below handles replies whose arg3 is 4 and parses
			// them into the device record.
			if (MyUtils.notEmpty(DataCenter.Instance().strOptDevID))
				FunSDK.DevGetAttr(userId,
						DataCenter.Instance().strOptDevID,
						4, -1, -1, 0, 0);
			break;
		case 5119:
			mManager.notify(ID, mBuilder.setProgress(100, 0, true).build());
			break;
		case 5109:
			// Needs a positive msg.arg1. The raw bytes in ex.pData are copied into the info struct
			// and stored for the device id in ex.str, and then the settings screen is told to
			// refresh.
			if (ex.arg3 == 4 && msg.arg1 > 0) {
				H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
				G.BytesToObj(info, ex.pData);
				DataCenter.Instance().UpdateDeviceInfo(ex.str, info, msg.arg2);
				Intent intent1 = new Intent();
				intent1.setAction("com.mobile.myeye.setting.DevAboutActivity");
				intent1.putExtra("refresh", true);
				sendBroadcast(intent1);
			}
			break;
		case 5120:
			// upgrade progress: arg1 is the stage, arg2 the percentage
			if (msg.arg1 == 1) {
				mBuilder.setContentText(getString(R.string.Downloading2))
						.setProgress(100, msg.arg2, false);
				// For example, arg1 1 and arg2 45 broadcast the downloading text followed by 45%.
				sendMessage(
						false,
						getString(R.string.Downloading2) + msg.arg2
								+ "%");
			} else if (msg.arg1 == 2) {
				mBuilder.setContentText(getString(R.string.Uploading))
						.setProgress(100, msg.arg2, false);
				sendMessage(false,
						getString(R.string.Uploading) + msg.arg2 + "%");
			} else if (msg.arg1 == 3) {
				mBuilder.setContentText(getString(R.string.Is_Been_Updated))
						.setProgress(100, msg.arg2, false);
				sendMessage(false, getString(R.string.Is_Been_Updated)
						+ msg.arg2 + "%");
			} else if (msg.arg1 == 10) {
				// Stage 10 is the end: 200 in arg2 means success and any other value means
				// failure; unknown stages are also reported as failure.
				if (msg.arg2 == 200) {
					mBuilder.setContentText(
							getString(R.string.Update_Success)).setProgress(
							100, 100, false);
					sendMessage(true, getString(R.string.Update_Success));
				} else {
					mBuilder.setContentText(getString(R.string.Update_Failed));
					sendMessage(false, getString(R.string.Update_Failed));
				}
			} else {
				mBuilder.setContentText(getString(R.string.Update_Failed));
				sendMessage(false, getString(R.string.Update_Failed));
			}
			mManager.notify(ID, mBuilder.build());
			break;
		}
		return 0;
	}

	/**
	 * flag becomes show_progress, which is true only for the reconnecting state and the stage-10
	 * success.
	 */
	private void sendMessage(boolean flag, String msg) {
		Intent it = new Intent();
		it.setAction("com.mobile.myeye.setting.DevAboutActivity");
		it.putExtra("status", msg);
		it.putExtra("show_progress", flag);
		sendBroadcast(it);
	}
}
