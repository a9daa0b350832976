/*
 * Lists a device's alarm records for one chosen day and channel, and opens the stored picture of a
 * tapped record. The device serial and channel count come in the launch intent. getPushData sends
 * a search request for the current date and channel, and OnFunSDKResult parses the returned JSON
 * strings into the list the adapter shows. The first search, the date and channel picker and
 * pull-to-refresh all go through getPushData. The id from FunSDK.RegUser is passed to each search
 * and released in onDestroy.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.mobile.jfeye.R;
import com.mobile.myeye.adapter.PushResultAdapter;
import com.mobile.myeye.entity.AlarmInfo;
import com.mobile.myeye.slidedatetimepicker.SlideDateNumberListener;
import com.mobile.myeye.slidedatetimepicker.SlideDateNumberPicker;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.view.MyListView;
import com.ui.base.APP;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警搜索result
 */
public class PushResultActivity extends FragmentActivity implements View.OnClickListener, IFunSDKResult{
	
	/**
	 * Id returned by FunSDK.RegUser; every alarm search is sent with it.
	 */
	private int mUserId;

	private MyListView resultList;
	private BaseAdapter mAdapter;

	/**
	 * Shared with PushResultAdapter and refilled in place on each reply, so the list view changes
	 * only after notifyDataSetChanged.
	 */
	private List<AlarmInfo> list;

	private RelativeLayout checkVal;
	private TextView tvDate, tvChannel;
	private Date searchDate;
	/**
	 * A searchChannel of -1 means all channels. totalChannel is -1 when the intent lacks
	 * "channel_val", and it is the picker's maximum.
	 */
	private int searchChannel, totalChannel;
	private String sn;
	private XPMS_SEARCH_ALARMINFO_REQ info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sn = this.getIntent().getCharSequenceExtra("sn_val").toString();
		totalChannel = this.getIntent().getIntExtra("channel_val", -1);
		
		// Without a usable serial the activity closes before registering with the SDK or inflating
		// a layout.
		if(MyUtils.isEmpty(sn) || !MyUtils.isSn(sn)){
			finish();
		} else {
			mUserId = FunSDK.RegUser(this);
			
			setContentView(R.layout.activity_push_result);
			initLayout();
			// The order matters: initData and initListener use the views found by initLayout, and
			// the first search uses the defaults set by initData.
			initData();
			initListener();
			
			getPushData(searchDate, searchChannel);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the rows when coming back, for example from the picture screen.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		FunSDK.UnRegUser(mUserId);
		super.onDestroy();
	}
	
	private void getPushData(Date date, int Channel){
		APP.SetCurActive(this);
		APP.setProgressCancelable(false);
		// The progress dialog cannot be dismissed by the user; OnFunSDKResult hides it when any
		// reply arrives.
		APP.ShowProgess(R.string.Waiting2);
		info = new XPMS_SEARCH_ALARMINFO_REQ();
		G.SetValue(info.st_00_Uuid, sn);
		initSearchInfo(info, searchDate, Channel);
		info.st_06_Number = 0;
		MpsClient.SearchAlarmInfo(mUserId, G.ObjToBytes(info), 0);
	}
	
	private void initSearchInfo(XPMS_SEARCH_ALARMINFO_REQ info, Date date, int channel) {
		// The window spans the whole calendar day of the date, from 00:00:00 to 23:59:59, in the
		// default time zone.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		info.st_02_StarTime.st_0_year = c.get(Calendar.YEAR);
		// Calendar months start at zero, so March (MONTH 2) is sent as 3.
		info.st_02_StarTime.st_1_month = c.get(Calendar.MONTH) + 1;
		info.st_02_StarTime.st_2_day = c.get(Calendar.DATE);
		info.st_02_StarTime.st_4_hour = 0;
		info.st_02_StarTime.st_5_minute = 0;
		info.st_02_StarTime.st_6_second = 0;
		
		info.st_03_EndTime.st_0_year = c.get(Calendar.YEAR);
		info.st_03_EndTime.st_1_month = c.get(Calendar.MONTH) + 1;
		info.st_03_EndTime.st_2_day = c.get(Calendar.DATE);
		info.st_03_EndTime.st_4_hour = 23;
		info.st_03_EndTime.st_5_minute = 59;
		info.st_03_EndTime.st_6_second = 59;

		info.st_04_Channel = channel;
	}

	private ImageView back;
	private void initLayout() {
		back = (ImageView) findViewById(R.id.iv_push_result_back_btn);
		resultList = (MyListView) findViewById(R.id.lv_push_result);
		checkVal = (RelativeLayout) findViewById(R.id.rl_push_result_check_val);
		tvDate = (TextView) findViewById(R.id.tv_push_result_check_date);
		tvChannel = (TextView) findViewById(R.id.tv_push_result_check_channel);
		
		picker = new SlideDateNumberPicker.Builder(getSupportFragmentManager())
			.setInitialNum(0)
			.setMinNum(0)
			.setMaxNum(totalChannel)
			.setInitialDate(new Date())
			.setMaxDate(new Date())
			.setListener(new SlideDateNumberListener(){
				@Override
				public void onSuccess(Date date, int num) {
					searchDate = date;
					// Picker numbers run from 0 to totalChannel and are shifted down by one.
					// Picking 0 gives -1 (all channels), and picking 2 gives index 1, which is
					// shown as channel 2.
					searchChannel = num - 1;
					// Makes the picker reopen on the last chosen date.
					picker.setInitialDate(searchDate);
					tvDate.setText(MyUtils.date2Str("yyyy/MM/dd", searchDate));
					if(searchChannel == -1)
						tvChannel.setText(getString(R.string.AllChannel2));
					else tvChannel.setText(getString(R.string.Channel2) + (searchChannel + 1));
					getPushData(searchDate, searchChannel);
				}
				
				@Override
				public void onFailed() {

				}}).build();
	}
	
	private SlideDateNumberPicker picker;
	
	private void initData(){
		searchDate = new Date();
		searchChannel = -1;
		list = new ArrayList<AlarmInfo>();
		
		mAdapter = new PushResultAdapter(this, list);
		resultList.setAdapter(mAdapter);
		
		tvDate.setText(MyUtils.date2Str("yyyy/MM/dd", searchDate));
		tvChannel.setText(getString(R.string.AllChannel2));
		
		// Paging is off, so onLoadMore is never needed; pulling down reruns the current search
		// through onRefresh.
		resultList.setPullLoadEnable(false);
		resultList.setPullRefreshEnable(true);
	}

	private void initListener() {
		back.setOnClickListener(this);
		checkVal.setOnClickListener(this);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Rows are one ahead of list indices, so the pre-decrement maps row 1 to index 0. Rows
			// past the end of the list are ignored.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The null entry that a search appends below opens nothing.
				if(--position >= list.size() || list.get(position) == null){
					
				}else {
					AlarmInfo info = list.get(position);
					// A record with no picture size shows a notice instead of opening the viewer.
					if(info.getPicSize() <= 0){
						Toast.makeText(PushResultActivity.this, R.string.No_Push_Pic, Toast.LENGTH_SHORT).show();
					}else {
						Intent intent = new Intent(PushResultActivity.this, PushResultPictureActivity.class);
						// The viewer downloads the picture by this record id and the device
						// serial.
						intent.putExtra("current", info.getId());
						intent.putExtra("current_sn", sn);
						startActivity(intent);
					}
				}
			}
		});
		
		resultList.setXListViewListener(new MyListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getPushData(searchDate, searchChannel);
			}
			
			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// The progress dialog is hidden for every reply, including types other than 6003.
		APP.HideProgess();
		switch (msg.what) {
		
		// alarm info search result
		case 6003:
			if(resultList.isRefresh())
				resultList.stopRefresh();
			
			// The list is cleared before the error check, so a failed search leaves an empty list
			// on screen.
			if (list != null && list.size() > 0)
				list.clear();
			
			if (msg.arg1 < 0) {
				APP.ShowSDKError(msg.what, msg.arg1, msgContent.str);
				mAdapter.notifyDataSetChanged();
				return 0;
			}
			
			JSONObject obj = null;
			// arg3 is taken as the number of strings packed in pData. ArrayToString reads one
			// string starting at nStart and writes the offset of the next one into nNext[0].
			int[] nNext = new int[1];
			nNext[0] = 0;
			int nStart = 0;
			String ret = null;
			int retLen = msgContent.arg3;

			for (int i = 0; i < retLen; i++) {
				ret = G.ArrayToString(msgContent.pData, nStart, nNext);
				nStart = nNext[0];
				try {
					Log.e("PushResult", "ret--->" + ret);
					obj = new JSONObject(ret);
				} catch (JSONException e) {
					try {
						// Retries with a leading "{" added. If that also fails, obj is null and
						// the record is skipped.
						obj = new JSONObject("{" + ret);
					} catch (JSONException e1) {
						obj = null;
						e1.printStackTrace();
					}
					e.printStackTrace();
				}
				if (obj != null) {
					JSONObject alarm = obj.optJSONObject("AlarmInfo");
					if (alarm != null) {
						StringBuilder exStr = new StringBuilder();
						
						// For ConsSensorAlarm with at least three comma-separated ExtInfo fields,
						// the label is field 1 plus field 2 plus the localized alarm word. For
						// example, "x,Door,Open" gives "DoorOpen" followed by that word. Every
						// other record keeps its raw Event name.
						if(alarm.optString("Event").equals("ConsSensorAlarm") && alarm.has("ExtInfo")){
							String[] exInfo = alarm.optString("ExtInfo").split(",");
							System.out.println("PushService--->" + exStr.toString());
							if(exInfo.length >= 3){
								exStr.append(exInfo[1]).append(exInfo[2]).append(getString(R.string.alarm));
								System.out.println("PushService--->" + exStr.toString());
							}
						}
						
						AlarmInfo info = new AlarmInfo(obj.optInt("ID"), 
								alarm.optInt("Channel"), 
								exStr.length() == 0 ? alarm.optString("Event") : exStr.toString(), 
								alarm.optString("StartTime"),  
								alarm.optString("Status"),
								obj.optLong("picSize"));
						list.add(info);
					}
				}
			}
			
			// Reverses the order in which records arrived in the reply.
			Collections.reverse(list);
			// Appended after the reverse so the null stays last, and only when there are five or
			// more records.
			if(list.size() > 4) list.add(null);
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_push_result_back_btn:
			finish();
			break;
		case R.id.rl_push_result_check_val:
			// A chosen date and channel come back through the picker listener's onSuccess, which
			// starts a new search.
			picker.show();
			break;
		default:
			break;
		}
	}
}
