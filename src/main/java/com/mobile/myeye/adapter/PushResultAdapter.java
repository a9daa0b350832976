/*
 * Binds alarm entries to rows, using three view types so that a recycled row always has the right
 * layout: one with a picture, one without, and a blank view for a null entry. Each row shows the
 * event's text, status, start time, channel number and ID.
 */
package com.mobile.myeye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.jfeye.R;
import com.mobile.myeye.entity.AlarmInfo;
import com.mobile.myeye.utils.Define;

import java.util.List;

/**
 * Rows of the alarm search results: event, status, time, channel and ID; a row without picture
 * says so. A null entry (the list's last, after a long search) is a blank row.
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
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		AlarmInfo info = mList.get(position);
		// The type is 2 for null, 0 when getPicSize is above 0, and 1 otherwise. getView picks its
		// layout by the same test, so a recycled view of the same type always has matching slots.
		return info == null ? 2 : info.getPicSize() > 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlarmInfo info = mList.get(position);
		if (info == null) {
			// A plain empty View stands in for the null entry and is reused as is.
			return convertView != null ? convertView : new View(mContext);
		}
		View v = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(
				info.getPicSize() > 0 ? R.layout.item_push_result : R.layout.item_push_result_without_pic,
				parent, false);
		// An event with no string id (0) shows its raw text instead.
		int strId = Define.getPushEventStrId(info.getEvent());
		((TextView) v.findViewById(R.id.tv_push_result_event)).setText(strId != 0 ? mContext.getString(strId) : info.getEvent());
		((TextView) v.findViewById(R.id.tv_push_result_status)).setText(info.getStatus());
		((TextView) v.findViewById(R.id.tv_push_result_time)).setText(info.getStartTime());
		((TextView) v.findViewById(R.id.tv_push_result_id)).setText(mContext.getString(R.string.Channel2)
				+ (info.getChannel() + 1) + "  #" + info.getId());
		return v;
	}
}
