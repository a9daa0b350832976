/*
 * Dialog reporting one device found by Wi-Fi pairing: show fills the title and text from the
 * device record, wires the add button, then displays itself.
 */
package com.mobile.myeye.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.basic.G;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.jfeye.R;

/**
 * WIFI一键对码对码结果的提示信息
 */
public class WifiCFGDeviceResultDlg extends Dialog  {

	public WifiCFGDeviceResultDlg(Context context) {
		super(context);
		setContentView(R.layout.dlg_wifi_cfg_result);
	}

	/** Shows the device's name, serial and address; add runs when the user adds it. */
	public void show(SDK_CONFIG_NET_COMMON_V2 c, View.OnClickListener add) {
		setTitle(G.ToString(c.st_00_HostName));
		// Each byte is masked with 255 so it prints unsigned, so -64 shows as 192; the array needs
		// at least four entries.
		byte[] ip = c.st_01_HostIP;
		((TextView) findViewById(R.id.textView1)).setText("SN: " + G.ToString(c.st_10_sSn) + "\nIP: " + (ip[0] & 255) + "."
				+ (ip[1] & 255) + "." + (ip[2] & 255) + "." + (ip[3] & 255) + ":" + c.st_05_TCPPort);
		findViewById(R.id.button2).setOnClickListener(add);
		show();
	}

}
