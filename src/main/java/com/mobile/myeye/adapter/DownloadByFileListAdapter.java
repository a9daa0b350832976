package com.mobile.myeye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import java.util.List;

/**
 * Rows of the found record files (the list may end with a null entry).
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
	}

	/**
	 * Redraws the row at position in listView.
	 */
	public void updateSingleRow(ListView listView, int position) {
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
		return convertView != null ? convertView : new View(mContext);
	}
}
