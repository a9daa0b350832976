package com.mobile.myeye.fragment;

import android.app.Dialog;
import android.content.Context;

import com.mobile.jfeye.R;

/**
 * WIFI一键对码对码结果的提示信息
 */
public class WifiCFGDeviceResultDlg extends Dialog  {

	/**
	 * The layout is set in the constructor, so the dialog is ready to show once built.
	 */
	public WifiCFGDeviceResultDlg(Context context) {
		super(context);
		setContentView(R.layout.dlg_wifi_cfg_result);
	}

}
