/*
 * Fills the screen from DataCenter's current device info, asks the device for an upgrade check and
 * shows the outcome. The receiver updates the upgrade line from the service's status broadcasts
 * and, on refresh, rereads the info and checks again. The upgrade type kept in checkUpgrade is
 * what a tap on the upgrade row passes to DeviceUpdateService.
 */
package com.mobile.myeye.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.service.DeviceUpdateService;
import com.ui.base.APP;

/**
 * Shows the device's information and upgrade; listens to the broadcasts of DeviceUpdateService.
 */
public class DevAboutActivity extends BaseActivity {
	private static final String ACTION = "com.mobile.myeye.setting.DevAboutActivity";
	/** The upgrade type the device offers; negative when it runs the newest version. */
	private int checkUpgrade = -1;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A status broadcast sets the upgrade text and shows the progress view only while
			// show_progress is true.
			if (intent.hasExtra("status")) {
				SetValue(R.id.tv_dev_about_video_update, intent.getStringExtra("status"));
				findViewById(R.id.progress_view).setVisibility(
						intent.getBooleanExtra("show_progress", false) ? View.VISIBLE : View.GONE);
			}
			// refresh rereads the device info first, then checks again so the upgrade line
			// reflects the new state.
			if (intent.getBooleanExtra("refresh", false)) {
				showInfo();
				FunSDK.DevCheckUpgrade(GetId(), DataCenter.Instance().strOptDevID, 0);
			}
		}
	};

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_about);
		showInfo();
		// Registered here and unregistered in onDestroy, so status updates reach the screen for
		// its whole life.
		registerReceiver(receiver, new IntentFilter(ACTION));
		SetValue(R.id.tv_dev_about_video_update, getString(R.string.Checking));
		FunSDK.DevCheckUpgrade(GetId(), DataCenter.Instance().strOptDevID, 0);
	}

	private void showInfo() {
		H264_DVR_DEVICEINFO info = DataCenter.Instance().GetDevInfo().info;
		SDBDeviceInfo dev = DataCenter.Instance().GetDBDeviceInfo(DataCenter.Instance().strOptDevID);
		// Without a database entry, the device id is shown as the name.
		SetValue(R.id.tv_dev_about_name, dev == null ? DataCenter.Instance().strOptDevID : G.ToString(dev.st_1_Devname));
		SetValue(R.id.tv_dev_about_sn, info.st_04_sSerialNumber);
		SetValue(R.id.tv_dev_about_software_version, info.st_00_sSoftWareVersion);
		// A build year of 0 leaves the field blank.
		SetValue(R.id.tv_dev_about_last_update, info.st_03_tmBuildTime.st_0_year == 0 ? "" : info.st_03_tmBuildTime.toString());
		SetValue(R.id.tv_dev_about_video_type, info.GetChnCount());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.iv_dev_about_back_btn:
			finish();
			break;
		case R.id.rl_dev_about_sn:
			startActivity(new Intent(this, QRCodeActivity.class).putExtra("code", GetEditText(R.id.tv_dev_about_sn)));
			break;
		case R.id.rl_dev_about_video_update:
			// checkUpgrade is still -1 when no check has found an upgrade.
			startService(new Intent(this, DeviceUpdateService.class).putExtra("checkUpgrade", checkUpgrade));
			break;
		default:
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		if (msg.what == 5142) {
			// An arg1 above 0 is kept as the upgrade type and shows the new-version text from
			// ex.str; 0 shows the newest-version text; a negative value shows the failure text and
			// the SDK error.
			checkUpgrade = msg.arg1 > 0 ? msg.arg1 : -1;
			SetValue(R.id.tv_dev_about_video_update, msg.arg1 > 0 ? getString(R.string.Find_new, ex.str)
					: getString(msg.arg1 == 0 ? R.string.Version_newest : R.string.check_f));
			if (msg.arg1 < 0) APP.ShowSDKError(msg.what, msg.arg1, ex.str);
		}
		return 0;
	}
}
