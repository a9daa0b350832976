/*
 * Builds the device list panel over the layout's list area, listens for its title changes and
 * starts PushService when the screen is created. Lifecycle calls, the QR text returned for request
 * 1 and every routed click are passed on to the panel. Back first closes an open add or edit view
 * and leaves the screen only when neither is open.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.jfeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.dialog.DeviceListDlg;
import com.mobile.myeye.service.PushService;

/**
 * The main screen after login: a title over the device list panel (DeviceListDlg). Clicks that
 * BaseActivity routes here go on to the panel.
 */
public class MyEyeMainActivity extends BaseActivity implements DeviceListDlg.OnDeviceListChangeListener {

	private DeviceListDlg mDeviceListDlg;
	private TextView mTitle;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.device_list);
		mTitle = (TextView) findViewById(R.id.main_title);
		mDeviceListDlg = new DeviceListDlg(this, findViewById(R.id.relativeLayout_devicelist));
		mDeviceListDlg.setOnDeviceListChangeListener(this);
		startService(new Intent(this, PushService.class));
	}

	public DeviceListDlg getDeviceListDlg() {
		return mDeviceListDlg;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDeviceListDlg.onResume();
	}

	@Override
	protected void onDestroy() {
		mDeviceListDlg.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK and non-null data passes its "result" text to the
		// panel; other returns are ignored.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			mDeviceListDlg.setCoreResult(data.getStringExtra("result"));
		}
	}

	@Override
	public void onBackPressed() {
		if (mDeviceListDlg.isAddDevShowing()) {
			mDeviceListDlg.setAddDevShow(false);
		} else if (mDeviceListDlg.isEditDevShowing()) {
			mDeviceListDlg.setEditDevShow(false);
		} else {
			// Back leaves only when neither view is open; the return skips the title reset below.
			super.onBackPressed();
			return;
		}
		// Closing the add or edit view restores the list title.
		onTitleChange(getString(R.string.Device_List));
	}

	@Override
	public void OnClicked(int id) {
		if (id == R.id.relativeLayout_push) {
			startActivity(new Intent(this, PushSettingsActivity.class));
		}
		// The push row reaches the panel too, after the push settings screen opens; an id with no
		// view on this screen is dropped.
		View v = findViewById(id);
		if (v != null) {
			mDeviceListDlg.onClick(v);
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}

	@Override
	public void onTitleChange(String title) {
		mTitle.setText(title);
	}

	@Override
	public void onUpdateDevice(SDBDeviceInfo oldDeviceInfo, SDBDeviceInfo newDeviceInfo) {
	}

	@Override
	public void onAddDevice(SDBDeviceInfo deviceInfo) {
	}

	@Override
	public void onDeleteDevice(SDBDeviceInfo deviceInfo) {
	}
}
