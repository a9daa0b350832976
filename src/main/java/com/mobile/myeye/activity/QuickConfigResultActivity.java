/*
 * When created, starts the SDK's Wi-Fi configuration with the network's name and password for 120
 * seconds and counts the seconds down on screen with a handler. Each device the SDK reports is
 * added, once per serial, as a tappable label on a 3 by 4 grid. A tap builds a device record and
 * shows a dialog whose button adds the device through the SDK. When the add succeeds, the device
 * joins DataCenter's list, its Wi-Fi pairing is saved and a broadcast notifies other screens.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.entity.QuickConfigResult;
import com.mobile.myeye.entity.WiFiDevice;
import com.mobile.myeye.fragment.WifiCFGDeviceResultDlg;
import com.mobile.myeye.utils.MyUtils;
import com.ui.base.APP;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Runs the Wi-Fi quick configuration with the extras QuickConfigFragment passes: the devices
 * waiting for setup join the network and show on a grid; a tap on one offers to add it.
 */
public class QuickConfigResultActivity extends BaseActivity {
	private static final int SECONDS = 120;
	/**
	 * The grid has 12 places; the label positions are 1-based columns and rows.
	 */
	private static final int COLS = 3, ROWS = 4;

	private String ssid;
	private int seconds = SECONDS;
	private RelativeLayout content;
	private final List<QuickConfigResult> results = new ArrayList<QuickConfigResult>();
	private final Random random = new Random();
	private final Handler handler = new Handler();
	private SDBDeviceInfo adding;
	private WifiCFGDeviceResultDlg dlg;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// The count drops before it is shown, so the first tick shows 119 and the last shows 0
			// and posts no further tick.
			SetValue(R.id.tvSecond, String.valueOf(--seconds));
			if (seconds > 0) handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_quick_config_result);
		content = (RelativeLayout) findViewById(R.id.content);
		Intent it = getIntent();
		WifiInfo info = it.getParcelableExtra("wifiInfo");
		ScanResult result = it.getParcelableExtra("wifiResult");
		DhcpInfo dhcp = it.getParcelableExtra("wifiDhcp");
		// The SSID goes through MyUtils.initSSID before it is used both for the SDK and for the
		// saved pairing.
		ssid = MyUtils.initSSID(info.getSSID());
		SetValue(R.id.tv_config_info, "WiFi: \"" + ssid + "\"" + (result == null ? "" : "  " + result.capabilities)
				+ (dhcp == null ? "" : "\n" + Formatter.formatIpAddress(dhcp.gateway)));
		SetValue(R.id.tvSecond, String.valueOf(seconds));
		SetValue(R.id.tv_description, getString(R.string.Wifi_Search_Start));
		// The SDK timeout matches the countdown: 120 s is 120000 ms.
		FunSDK.DevStartWifiConfig(GetId(), ssid, it.getStringExtra("password"), SECONDS * 1000, 0);
		handler.postDelayed(tick, 1000);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(tick);
		FunSDK.DevStopWifiConfig();
		super.onDestroy();
	}

	@Override
	public void OnClicked(int id) {
		if (id == R.id.iv_quick_config_result_back_btn) finish();
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		if (msg.what == 5141) {
			// A negative result ends the search early: the countdown stops at 0, and the failure
			// text shows only if no device was found.
			if (msg.arg1 < 0) {
				handler.removeCallbacks(tick);
				SetValue(R.id.tvSecond, "0");
				if (results.isEmpty()) SetValue(R.id.tv_description, getString(R.string.Quick_Config_Failed));
			} else {
				SDK_CONFIG_NET_COMMON_V2 c = new SDK_CONFIG_NET_COMMON_V2();
				G.BytesToObj(c, ex.pData);
				showDevice(c);
			}
		} else if (msg.what == 5004) {
			if (msg.arg1 < 0) {
				APP.ShowSDKError(msg.what, msg.arg1, ex.str);
				return 0;
			}
			// adding holds the last tapped device, and its serial is the device id.
			String sn = G.ToString(adding.st_0_Devmac);
			DataCenter.Instance().GetDevList().add(adding);
			new WiFiDevice(sn, ssid).save();
			Intent update = new Intent("com.mobile.myeye.update_device");
			update.putExtra("device_sn", sn);
			update.putExtra("device_update_flag", 0);
			sendBroadcast(update);
			dlg.dismiss();
			Toast.makeText(this, R.string.add_s, Toast.LENGTH_SHORT).show();
		}
		return 0;
	}

	/** Puts the device on a free place of the grid (once per serial). */
	private void showDevice(final SDK_CONFIG_NET_COMMON_V2 c) {
		String sn = G.ToString(c.st_10_sSn);
		for (QuickConfigResult r : results) {
			// A serial already on the grid is ignored, so repeated reports of one device add only
			// one label.
			if (G.ToString(r.getCommon().st_10_sSn).equals(sn)) return;
		}
		QuickConfigResult r;
		do {
			r = new QuickConfigResult(1 + random.nextInt(COLS), 1 + random.nextInt(ROWS));
		} while (results.contains(r) && results.size() < COLS * ROWS);
		r.setCommon(c);
		results.add(r);
		// Cell size comes from the content's current size: 900x1200 gives 300x300 cells and
		// 225x150 labels.
		int w = content.getWidth() / COLS, h = content.getHeight() / ROWS;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w * 3 / 4, h / 2);
		// Alternate places are shifted a little so neighbours don't line up.
		lp.leftMargin = (r.getX() - 1) * w + (r.isVertical() ? w / 4 : 0);
		lp.topMargin = (r.getY() - 1) * h + (r.isCross() ? h / 2 : 0);
		TextView tv = new TextView(this);
		tv.setText(G.ToString(c.st_00_HostName));
		tv.setBackgroundColor(Color.rgb(59, 142, 234));
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDevice(c);
			}
		});
		content.addView(tv, lp);
		SetValue(R.id.tv_description, getString(R.string.Wifi_Search_Find_Device));
	}

	private void onDevice(SDK_CONFIG_NET_COMMON_V2 c) {
		// Each tap replaces adding, so the add result applies to the most recently tapped device.
		adding = new SDBDeviceInfo();
		G.SetValue(adding.st_0_Devmac, G.ToString(c.st_10_sSn));
		G.SetValue(adding.st_1_Devname, G.ToString(c.st_00_HostName));
		G.SetValue(adding.st_4_loginName, "admin");
		dlg = new WifiCFGDeviceResultDlg(this);
		dlg.show(c, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add happens only when the dialog's button is pressed, and its result arrives
				// in OnFunSDKResult.
				FunSDK.SysAddDevice(GetId(), G.ObjToBytes(adding), "", "", 0);
			}
		});
	}
}
