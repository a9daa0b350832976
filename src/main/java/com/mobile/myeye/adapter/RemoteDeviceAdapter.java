/*
 * Lists wireless modules by name; the row layout's root is itself a TextView, which getView casts
 * and fills.
 */
package com.mobile.myeye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.jfeye.R;
import com.mobile.myeye.entity.RemoteDeviceInfo;

import java.util.List;

/**
 * Rows of the wireless modules added to the device.
 */
public class RemoteDeviceAdapter extends BaseAdapter {

	private Context mContext;
	private List<RemoteDeviceInfo> mList;

	public RemoteDeviceAdapter(Context context, List<RemoteDeviceInfo> list) {
		mContext = context;
		mList = list;
	}

	public void setData(List<RemoteDeviceInfo> list) {
		// setData replaces the list reference, not its contents, and refreshes the rows; a null
		// list shows no rows, as getCount allows.
		mList = list;
		notifyDataSetChanged();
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
		// A recycled row is cast straight to TextView, so the item layout must stay a bare
		// TextView.
		TextView tv = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.item_remote_device, parent, false));
		tv.setText(mList.get(position).getDevName());
		return tv;
	}
}
