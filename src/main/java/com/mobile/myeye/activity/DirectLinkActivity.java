/*
 * When the screen is created, the Wi-Fi scan results are filtered to names containing one of
 * Define.WIFI_FIND_PREFIX, ignoring case, and each name is listed once. Picking one adds that
 * network, then checks after five seconds: if Wi-Fi is connected, DataCenter gets a one-entry
 * device list and the device is added to the SDK. SDK results then drive the login. The add leads
 * to an attribute request, the attributes are stored and lead to a channel-name request, and the
 * channel names open the live view. If the join fails, the network the phone was on before is
 * added back.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.MyWifiManager;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.ui.base.APP;

import java.util.ArrayList;
import java.util.List;

/**
 * Links to a device directly over its own Wi-Fi, with the extras QuickConfigFragment passes: lists
 * the device hotspots in range, joins the picked one and logs in as LoginActivity's direct login.
 */
public class DirectLinkActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private MyWifiManager manager;
	private WifiInfo currentInfo;
	private final List<String> ssids = new ArrayList<String>();
	private SDBDeviceInfo directDevice;
	private String deviceName;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_direct_link);
		manager = MyWifiManager.getInstance(this);
		currentInfo = getIntent().getParcelableExtra("wifiInfo");
		manager.startScan(0);
		for (ScanResult r : manager.getWifiList()) {
			for (String str : Define.WIFI_FIND_PREFIX) {
				// The match uses contains, not startsWith. The break stops at the first matching
				// prefix, and the ssids check drops duplicate scan entries.
				if (r.SSID.toLowerCase().contains(str.toLowerCase()) && !ssids.contains(r.SSID)) {
					ssids.add(r.SSID);
					break;
				}
			}
		}
		ListView lv = (ListView) findViewById(R.id.lv_pderect_link_list);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.item_direct_link, ssids));
		lv.setOnItemClickListener(this);
		if (ssids.isEmpty()) {
			Toast.makeText(this, R.string.NO_DEVICE, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnClicked(int id) {
		if (id == R.id.iv_derect_link_back_btn) finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final String ssid = ssids.get(position);
		if (!manager.addNetwork(manager.CreateWifiInfo(ssid, "1234567890", 3))) {
			Toast.makeText(this, R.string.EE_DVR_SOCKET_CONNECT, Toast.LENGTH_SHORT).show();
			return;
		}
		APP.ShowProgess(getString(R.string.Direct_Device_Linking, ssid));
		// The connection is checked once, after a fixed 5000 ms delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				APP.HideProgess();
				if (manager.isWifiConnect()) {
					// The hotspot name becomes the device name, and the first attempt uses an
					// empty password.
					deviceLogin(ssid, "");
					return;
				}
				// The previous network is rejoined only if its configuration is still known.
				WifiConfiguration cfg = currentInfo == null ? null : manager.IsExsits(currentInfo.getSSID());
				if (cfg != null) {
					manager.addNetwork(cfg);
				}
				Toast.makeText(DirectLinkActivity.this, R.string.EE_DVR_SDK_TIMEOUT, Toast.LENGTH_SHORT).show();
			}
		}, 5000);
	}

	private void deviceLogin(String devName, String password) {
		deviceName = devName;
		// Marks the login as direct and re-initializes the SDK for local use before the device is
		// added.
		DataCenter.Instance().setmLoginSType(3);
		FunSDK.SysInitLocal(MyEyeApplication.DEFAULT_PATH);
		APP.ShowProgess(R.string.Logining);
		directDevice = new SDBDeviceInfo();
		G.SetValue(directDevice.st_0_Devmac, "192.168.10.1:34567");
		G.SetValue(directDevice.st_1_Devname, devName);
		G.SetValue(directDevice.st_4_loginName, "admin");
		G.SetValue(directDevice.st_5_loginPsw, password);
		directDevice.st_6_nDMZTcpPort = 34567;
		// Replaces the shared device list with just this device, so other screens see only it.
		DataCenter.Instance().UpdateData(new SDBDeviceInfo[] { directDevice }, 1);
		FunSDK.SysAddDevice(GetId(), G.ObjToBytes(directDevice), "", "", 0);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
		case 5004:
		case 5005:
			// Both codes lead to a request for the device's attributes by its id.
			FunSDK.DevGetAttr(GetId(), G.ToString(directDevice.st_0_Devmac), 4, -1, -1, 0, 0);
			break;
		case 5109:
			// A rejected password brings up a prompt for a new one, and the same record is
			// resubmitted with SysChangeDevInfo.
			if (msg.arg1 == FunSDK.EE_DVR_PASSWORD_NOT_VALID) {
				APP.HideProgess();
				new SweetAlertDialog(this, SweetAlertDialog.INPUT_TYPE).setContentText(getString(R.string.Input_Direct_Device_Pwd, deviceName))
						.setCancelText(getString(R.string.Cancel)).setConfirmText(getString(R.string.OK))
						.setTitleText(getString(R.string.Invalid_Password))
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog dlg) {
								G.SetValue(directDevice.st_5_loginPsw, dlg.getInputText());
								FunSDK.SysChangeDevInfo(GetId(), G.ObjToBytes(directDevice), "", "", 0);
								APP.ShowProgess(R.string.Logining);
								dlg.dismiss();
							}
						}).show();
			} else if (msg.arg1 <= 0) {
				APP.HideProgess();
				APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			} else {
				// A positive arg1 means success here. The attributes and arg2, the connection
				// type, are stored under ex.str before the channel names are requested.
				H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
				G.BytesToObj(info, ex.pData);
				DataCenter.Instance().UpdateDeviceInfo(ex.str, info, msg.arg2);
				FunSDK.DevGetChnName(GetId(), ex.str, "", "", 0);
			}
			break;
		case 5100:
			APP.HideProgess();
			if (msg.arg1 <= 0) {
				APP.ShowSDKError(msg.what, msg.arg1, ex.str);
				break;
			}
			SDK_ChannelNameConfigAll channel = DataCenter.Instance().ChannelNameConfigAll(ex.pData);
			// The channel count comes from arg1, not from the parsed bytes.
			channel.nChnCount = msg.arg1;
			directDevice.setChannel(channel);
			// Channel 0 of this device becomes the operated one before the live view opens.
			DataCenter.Instance().nOptChannel = 0;
			DataCenter.Instance().strOptDevID = ex.str;
			startActivity(new Intent(this, WindowViewDlg.class));
			break;
		}
		return 0;
	}
}
