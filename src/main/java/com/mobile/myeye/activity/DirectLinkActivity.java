package com.mobile.myeye.activity;

import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.myeye.base.BaseActivity;

/**
 * Links to a device directly over its own Wi-Fi, with the extras QuickConfigFragment passes.
 */
public class DirectLinkActivity extends BaseActivity {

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
