package com.mobile.myeye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * The device list: one group per device, one child row per channel.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	public interface OnChanClickListener {
		void onChanClick(View v, int groupPosition, int chanPosition);
	}

	public interface OnDeleteListener {
		void onDelete(int position);
	}

	public interface OnEditListener {
		void onEdit(int position);
	}

	private Context mContext;
	private OnChanClickListener mOnChanClickListener;
	private OnDeleteListener mOnDeleteListener;
	private OnEditListener mOnEditListener;

	public MyExpandableListAdapter(Context context) {
		mContext = context;
	}

	public void setOnChanClickListener(OnChanClickListener l) {
		mOnChanClickListener = l;
	}

	public void setOnDeleteListener(OnDeleteListener l) {
		mOnDeleteListener = l;
	}

	public void setOnEditListener(OnEditListener l) {
		mOnEditListener = l;
	}

	@Override
	public int getGroupCount() {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(mContext);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(mContext);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
