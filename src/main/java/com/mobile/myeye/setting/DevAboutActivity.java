package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.myeye.base.BaseActivity;

/**
 * Shows the device's information and upgrade; listens to the broadcasts of DeviceUpdateService.
 */
public class DevAboutActivity extends BaseActivity {

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
	}

	@Override
	public void OnClicked(int id) {
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}
}
