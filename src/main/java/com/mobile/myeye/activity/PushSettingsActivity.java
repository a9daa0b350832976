/*
 * Shows DataCenter's device list itself, not a copy, with rows holding a name, a serial and a push
 * switch. Each row and each click builds a fresh PushDeviceInfo from the entry's id, so the switch
 * reads whatever setPush last stored for that device. A switch click flips and saves the state,
 * sends it with the serial to PushService and redraws the list.
 */
package com.mobile.myeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.entity.PushDeviceInfo;
import com.mobile.myeye.service.PushService;

import java.util.List;

/**
 * Alarm push per device of DataCenter's list: the switch turns a device's push on or off and tells
 * PushService; a tap on the device opens its alarms, as a notification does.
 */
public class PushSettingsActivity extends Activity implements View.OnClickListener {

	private List<SDBDeviceInfo> mDevList;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_msg_dev_list);
		// Holds the shared list, so entries UpdateData refills appear once the adapter is
		// notified.
		mDevList = DataCenter.Instance().GetDevList();
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mDevList.size();
			}

			@Override
			public Object getItem(int position) {
				return mDevList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_push, parent, false);
				}
				PushDeviceInfo dev = getDevice(position);
				((TextView) convertView.findViewById(R.id.tv_push_dev_name)).setText(G.ToString(dev.getInfo().st_1_Devname));
				((TextView) convertView.findViewById(R.id.tv_push_dev_sn)).setText(dev.getSn());
				ImageView onOff = (ImageView) convertView.findViewById(R.id.push_on_off);
				onOff.setImageResource(dev.getPush(PushSettingsActivity.this, false) ? R.drawable.check_on : R.drawable.check_off);
				// Both clickable parts carry the row position as their tag, and onClick reads it
				// back to find the device.
				onOff.setTag(position);
				onOff.setOnClickListener(PushSettingsActivity.this);
				convertView.findViewById(R.id.ll_push_dev_info).setTag(position);
				convertView.findViewById(R.id.ll_push_dev_info).setOnClickListener(PushSettingsActivity.this);
				return convertView;
			}
		};
		((ListView) findViewById(R.id.push_msg_dev_lv)).setAdapter(mAdapter);
	}

	private PushDeviceInfo getDevice(int position) {
		SDBDeviceInfo info = mDevList.get(position);
		// The serial is the id text from st_0_Devmac, and the record is the list entry itself.
		return new PushDeviceInfo(G.ToString(info.st_0_Devmac), info);
	}

	@Override
	public void onClick(View v) {
		PushDeviceInfo dev = getDevice((Integer) v.getTag());
		if (v.getId() == R.id.push_on_off) {
			// getPush gets false as its second argument here and when drawing, so the toggle
			// starts from what the row shows.
			boolean push = !dev.getPush(this, false);
			dev.setPush(this, push);
			startService(new Intent(this, PushService.class).putExtra("pushFlag", push).putExtra("sn", dev.getSn()));
			mAdapter.notifyDataSetChanged();
		} else {
			startActivity(new Intent(this, PushResultActivity.class).putExtra("sn_val", dev.getSn()).putExtra("channel_val", -1));
		}
	}
}
