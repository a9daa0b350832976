package com.mobile.myeye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mobile.myeye.entity.AlarmInfo;

import java.util.List;

/**
 * Rows of the alarm search results.
 */
public class PushResultAdapter extends BaseAdapter {

	private Context mContext;
	private List<AlarmInfo> mList;

	public PushResultAdapter(Context context, List<AlarmInfo> list) {
		mContext = context;
		mList = list;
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
