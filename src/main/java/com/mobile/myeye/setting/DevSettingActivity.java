/*
 * Lists the settings screens of a device and opens the one tapped. Each row is a map whose
 * "MoreId" title the adapter shows and whose "Class" entry names the activity to start. The
 * encoding row and the remote view row are added only under the conditions checked in MyOnCreate.
 */
package com.mobile.myeye.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lib.MsgContent;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.activity.RemotePlayBack;
import com.mobile.myeye.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DevSettingActivity extends BaseActivity {
	private ListView Devset_list;
	private SimpleAdapter mAdapter;
	private ArrayList<Map<String, Object>> mlistItem = null;

	private ImageView back_btn;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dev_setting);

		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		mlistItem = new ArrayList<Map<String, Object>>();
		// The adapter holds mlistItem itself and binds only "MoreId", so rows added below appear
		// once the adapter is set, while "Class" stays hidden.
		mAdapter = new SimpleAdapter(this, mlistItem, R.layout.more_list_items, new String[] { "MoreId" }, new int[] { R.id.text });

		Devset_list = (ListView) findViewById(R.id.DevSet_List);

		// The encoding row appears only if the selected channel is below the channel count of the
		// device: with 1 channel, channel 0 shows it and channel 1 does not.
		if (DataCenter.Instance().GetDevInfo().info.st_05_byChanNum > DataCenter.Instance().nOptChannel){
			AddItem(R.string.Configure_Encoding, DevEncodeSettingActivity.class);
		}
		AddItem(R.string.Configure_Video, DevVideoSettingActivity.class);
		AddItem(R.string.Configure_Alarm, DevAlarmSettingActivity.class);
		AddItem(R.string.Configure_Image, DevImageSettingActivity.class);
		AddItem(R.string.Configure_Memory, DevMemorySettingActivity.class);
		AddItem(R.string.Wireless_Modules, WirelessModulesActivity.class);
		AddItem(R.string.Modify_pwd, DevModifyPwd.class);
		// The whole flag value is compared, so remote view is left out only when the flags equal
		// exactly 1.
		if(getIntent().getFlags() != 1){
			AddItem(R.string.Remote_View, RemotePlayBack.class);
		}	
		AddItem(R.string.Download, DevDownloadActivity.class);
		AddItem(R.string.About, DevAboutActivity.class);

		Devset_list.setAdapter(mAdapter);

		Devset_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Positions match mlistItem indexes because rows are shown in the order AddItem
				// appended them.
				HashMap<String, Object> item = (HashMap<String, Object>) mlistItem.get(position);
				if (item != null) {
					Class<?> cls = (Class<?>) item.get("Class");
					if (cls != null) {
						intent.setClass(DevSettingActivity.this, cls);
						startActivity(intent);
					}
				}
			}
		});
	}

	void AddItem(int nTitleId, Class<?> cl) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("MoreId", getString(nTitleId));
		item.put("Class", cl);
		mlistItem.add(item);
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		default:break;
		}
	}

	/**
	 * SDK results are ignored on this screen.
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}
}
