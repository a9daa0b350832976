/*
 * Plays back the recordings of DataCenter's selected channel for one day. search() stops the old
 * player, builds a new DevRecordPlayer on this screen's GetId and asks it for that day's records.
 * The answer reaches OnFunSDKResult, which paints the minute map on the time bar. A tap on the bar
 * seeks the current player to that minute, and the play and sound buttons act on the same player,
 * so mPlayer must exist before any of them; MyOnCreate makes sure of this.
 */
package com.mobile.myeye.activity;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.media.DevRecordPlayer;
import com.mobile.myeye.utils.MyUtils;
import com.ui.base.APP;

import java.util.Calendar;

/**
 * Plays back the records of DataCenter's selected device and channel: the day's recorded minutes
 * are marked on a time bar (grey none, blue normal, red alarm) and a tap on it plays from there.
 */
public class RemotePlayBack extends BaseActivity {
	/**
	 * Bar colours by record type are 0 grey and 1 blue; 2 and above are red, because showRecords
	 * caps the type at 2.
	 */
	private static final int[] COLORS = { 0xFFDDDDDD, 0xFF3399EE, 0xFFEE3333 };
	private DevRecordPlayer mPlayer;
	private Calendar mDay;
	private View mWnd;
	private ImageView mTimeBar;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.remoteplayback);
		mWnd = findViewById(R.id.playback_vv);
		mTimeBar = (ImageView) findViewById(R.id.time_pick);
		mTimeBar.setOnTouchListener(this);
		search(Calendar.getInstance());
	}

	/** Stops what plays and searches the records of day. */
	private void search(Calendar day) {
		if (mPlayer != null) {
			mPlayer.Stop();
		}
		// mDay is kept at midnight so that onTouch can add minute * 60 seconds to its epoch
		// seconds.
		mDay = day;
		mDay.set(Calendar.HOUR_OF_DAY, 0);
		mDay.set(Calendar.MINUTE, 0);
		mDay.set(Calendar.SECOND, 0);
		mDay.set(Calendar.MILLISECOND, 0);
		SetValue(R.id.tv_time, MyUtils.date2Str("yyyy-MM-dd", mDay.getTime()));
		H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
		info.st_0_nChannelN0 = DataCenter.Instance().nOptChannel;
		mPlayer = new DevRecordPlayer(GetId(), info);
		mPlayer.SetSound(((CompoundButton) findViewById(R.id.fl_sound)).isChecked());
		// The bar is blank grey, with the tip hidden, while the search runs.
		showRecords(null);
		APP.ShowProgess(R.string.Wait);
		mPlayer.SearchFile(new int[] { day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH) });
	}

	/** Marks the minutes of map (two a byte, low nibble first) on the bar; null or empty says so. */
	private void showRecords(byte[] map) {
		int[] pixels = new int[24 * 60];
		boolean any = false;
		for (int m = 0; m < pixels.length; m++) {
			// Minute m sits in byte m/2, with even minutes in the low nibble: a byte 0x21 at index
			// 0 makes minute 0 type 1 and minute 1 type 2. The & 0xF also drops the sign bits that
			// >> copies in from a negative byte.
			int type = map == null ? 0 : (map[m / 2] >> (m % 2 * 4)) & 0xF;
			pixels[m] = COLORS[Math.min(type, 2)];
			any |= type != 0;
		}
		mTimeBar.setImageBitmap(Bitmap.createBitmap(pixels, pixels.length, 1, Bitmap.Config.ARGB_8888));
		findViewById(R.id.tv_tip).setVisibility(map != null && !any ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == mTimeBar && event.getAction() == MotionEvent.ACTION_UP && v.getWidth() > 0) {
			// The tap's x is scaled to 1440 minutes and clamped: x = 360 on a 720-pixel bar gives
			// minute 720, which is noon.
			int minute = Math.max(0, Math.min(24 * 60 - 1, (int) (event.getX() * 24 * 60 / v.getWidth())));
			mPlayer.SeekToTime(mWnd, minute, (int) (mDay.getTimeInMillis() / 1000) + minute * 60);
			mPlayer.Pause(false);
			SetValue(R.id.btn_play, 0);
			return true;
		}
		// Returning true for the bar's ACTION_DOWN is what makes the later ACTION_UP arrive here.
		return v == mTimeBar;
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.tv_time:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// The picked date keeps the current time of day, and search() zeroes it.
					Calendar c = Calendar.getInstance();
					c.set(year, month, day);
					search(c);
				}
			}, mDay.get(Calendar.YEAR), mDay.get(Calendar.MONTH), mDay.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.btn_play:
			mPlayer.Pause(((CompoundButton) findViewById(id)).isChecked());
			break;
		case R.id.fl_sound:
			mPlayer.SetSound(((CompoundButton) findViewById(id)).isChecked());
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
		case 5140: // DevFindFileByTime
			APP.HideProgess();
			if (msg.arg1 < 0) {
				APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			} else {
				// A count of 0 becomes an all-zero 720-byte map, one nibble per minute, so the bar
				// stays grey and the no-record tip shows.
				showRecords(msg.arg1 > 0 ? mPlayer.GetRecordTimes(1, ex.pData) : new byte[720]);
			}
			break;
		case 5501: // playback could not open
			mPlayer.Stop();
			APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			break;
		}
		return 0;
	}

	@Override
	protected void onDestroy() {
		mPlayer.Stop();
		super.onDestroy();
	}
}
