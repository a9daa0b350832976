/*
 * Starts a FunSDK local device search when the screen opens and lists each found device's host
 * name, serial and IP:port. The search answer fills mFound and refreshes the list. A tap builds an
 * SDBDeviceInfo in mAdding and asks FunSDK to add it. The add answer appends that same object to
 * DataCenter's device list, broadcasts the update and closes the screen. mAdding thus carries the
 * device from the tap to its answer, and a second tap before the answer replaces it.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.mobile.myeye.utils.MyUtils;
import com.ui.base.APP;

/**
 * Lists the devices found on the local network (opened from AddDeviceFragment); a tap adds that
 * device to the list as AddDeviceFragment does: by its serial, or by ip:port when it has none.
 */
public class SearchDeviceResultActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * The array starts empty so the adapter can count before the search answers.
	 */
	private SDK_CONFIG_NET_COMMON_V2[] mFound = new SDK_CONFIG_NET_COMMON_V2[0];
	private SDBDeviceInfo mAdding;
	private final BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mFound.length;
		}

		@Override
		public Object getItem(int position) {
			return mFound[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_search_device_result, parent, false);
			}
			SDK_CONFIG_NET_COMMON_V2 dev = mFound[position];
			((TextView) convertView.findViewById(R.id.tv_search_device_result_username))
					.setText(G.ToString(dev.st_00_HostName) + "  " + G.ToString(dev.st_10_sSn));
			((TextView) convertView.findViewById(R.id.tv_search_device_result_ip)).setText(ip(dev) + ":" + dev.st_05_TCPPort);
			return convertView;
		}
	};

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_device_result);
		ListView list = (ListView) findViewById(R.id.pslv_search_result);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		APP.ShowProgess(R.string.Searching2);
		FunSDK.DevSearchDevice(GetId(), 5000, 0);
	}

	private static String ip(SDK_CONFIG_NET_COMMON_V2 dev) {
		byte[] b = dev.st_01_HostIP;
		// Each byte is masked to 0..255 because Java bytes are signed: a stored -1 prints as 255.
		return (b[0] & 0xff) + "." + (b[1] & 0xff) + "." + (b[2] & 0xff) + "." + (b[3] & 0xff);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SDK_CONFIG_NET_COMMON_V2 dev = mFound[position];
		String sn = G.ToString(dev.st_10_sSn);
		mAdding = new SDBDeviceInfo();
		// When MyUtils.isSn accepts the serial, the device is stored by it. Otherwise its ip:port
		// string takes the serial's place, and the port also goes into the DMZ port field.
		if (MyUtils.isSn(sn)) {
			G.SetValue(mAdding.st_0_Devmac, sn);
		} else {
			mAdding.st_6_nDMZTcpPort = dev.st_05_TCPPort;
			G.SetValue(mAdding.st_0_Devmac, ip(dev) + ":" + dev.st_05_TCPPort);
		}
		G.SetValue(mAdding.st_1_Devname, G.ToString(dev.st_00_HostName));
		G.SetValue(mAdding.st_4_loginName, "admin");
		APP.ShowProgess(R.string.Adding_Device);
		FunSDK.SysAddDevice(GetId(), G.ObjToBytes(mAdding), "", "", 0);
	}

	@Override
	public void OnClicked(int id) {
		if (id == R.id.back_btn) {
			finish();
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// Every answer to this screen, search or add, ends the progress shown for it, and a
		// negative arg1 is an error for either.
		APP.HideProgess();
		if (msg.arg1 < 0) {
			APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			return 0;
		}
		if (msg.what == 5143) {
			// arg1 is the number of devices found; fresh structs are allocated first for
			// BytesToObj to fill from pData.
			mFound = new SDK_CONFIG_NET_COMMON_V2[msg.arg1];
			for (int i = 0; i < mFound.length; i++) {
				mFound[i] = new SDK_CONFIG_NET_COMMON_V2();
			}
			if (mFound.length > 0) {
				G.BytesToObj(mFound, ex.pData);
			} else {
				Toast.makeText(this, R.string.NO_DEVICE, Toast.LENGTH_SHORT).show();
			}
			mAdapter.notifyDataSetChanged();
		} else if (msg.what == 5004) {
			// The same object sent to SysAddDevice joins the shared list, and the broadcast
			// carries its Devmac text, which is a serial or an ip:port.
			DataCenter.Instance().GetDevList().add(mAdding);
			Intent update = new Intent("com.mobile.myeye.update_device");
			update.putExtra("device_sn", G.ToString(mAdding.st_0_Devmac));
			update.putExtra("device_update_flag", 0);
			sendBroadcast(update);
			Toast.makeText(this, R.string.Add_dev_s, Toast.LENGTH_SHORT).show();
			finish();
		}
		return 0;
	}
}
