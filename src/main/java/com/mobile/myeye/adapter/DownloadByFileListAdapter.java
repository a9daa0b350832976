/*
 * Binds record-file entries to list rows; each entry's isChecked, downloadType and currentPos
 * fields decide the row's mark and progress. The list is the caller's. selectedAll writes
 * isChecked on every entry and redraws all rows. updateSingleRow rebinds one visible row in place,
 * so a progress change needs no full refresh.
 */
package com.mobile.myeye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.basic.G;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.jfeye.R;
import com.mobile.myeye.view.SquareProgressBar;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the found record files (the list may end with a null entry, an empty row): name, time,
 * size, a check mark or the download state (-1/1 waiting, 2 receiving, 3 done) and the progress.
 */
public class DownloadByFileListAdapter extends BaseAdapter {

	private Context mContext;
	private List<H264_DVR_FILE_DATA> mList;

	public DownloadByFileListAdapter(Context context, List<H264_DVR_FILE_DATA> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Checks or unchecks every row.
	 */
	public void selectedAll(boolean isChecked) {
		for (H264_DVR_FILE_DATA data : mList) {
			if (data != null) {
				data.isChecked = isChecked;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Redraws the row at position in listView.
	 */
	public void updateSingleRow(ListView listView, int position) {
		// Only a row on screen is redrawn: with first visible position 10 and 5 children, position
		// 12 rebinds child 2 and position 15 is skipped.
		int first = listView == null ? 0 : listView.getFirstVisiblePosition();
		if (listView != null && position >= first && position < first + listView.getChildCount()) {
			getView(position, listView.getChildAt(position - first), listView);
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every path below sets each view it touches.
		View v = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.item_download_by_file_list, parent, false);
		H264_DVR_FILE_DATA data = mList.get(position);
		// A null entry keeps its row height but hides its content.
		v.findViewById(R.id.rl_file_list_layout).setVisibility(data == null ? View.INVISIBLE : View.VISIBLE);
		if (data == null) {
			return v;
		}
		((TextView) v.findViewById(R.id.tv_file_list_date)).setText(G.ToString(data.st_2_sFileName));
		((TextView) v.findViewById(R.id.tv_file_list_time)).setText(data.st_3_beginTime + " ~ "
				+ data.st_4_endTime.toString().substring(11));
		((TextView) v.findViewById(R.id.tv_file_list_size)).setText(String.format(Locale.US, "%.1f MB", data.st_1_size / 1024.0));
		// Values -1 and 1 show the waiting icon, 2 shows the pause icon while receiving, and 3
		// shows the done mark. Any other value shows the check box from isChecked.
		int state;
		switch (data.downloadType) {
		case -1:
		case 1:
			state = R.drawable.btn_on_downloading;
			break;
		case 2:
			state = R.drawable.btn_on_pause;
			break;
		case 3:
			state = R.drawable.checked_yes;
			break;
		default:
			state = data.isChecked ? R.drawable.check_on : R.drawable.check_off;
		}
		((ImageView) v.findViewById(R.id.iv_file_list_checked)).setImageResource(state);
		SquareProgressBar spb = (SquareProgressBar) v.findViewById(R.id.iv_file_list_image);
		// The progress bar shows only while receiving; other states reset it to 0 so a recycled
		// row keeps no old progress.
		spb.showProgress(data.downloadType == 2);
		spb.setProgress(data.downloadType == 2 ? data.currentPos : 0);
		return v;
	}
}
