package com.mobile.myeye.activity;

import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.myeye.base.BaseActivity;

/**
 * The main screen: hosts the device list panel (DeviceListDlg).
 */
public class MyEyeMainActivity extends BaseActivity {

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
