/*
 * Adapts DataCenter's device list to an expandable list. The adapter holds the same list object,
 * so changes made there show after notifyDataSetChanged. Each group row is a device with its name,
 * an offline mark and edit and delete buttons, and each child row is a channel title from the
 * device's channel-name config. Clicks go out through the four listener interfaces, each optional,
 * carrying the group and channel positions captured when the row was bound.
 */
package com.mobile.myeye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;

import java.util.List;

/**
 * The device list (DataCenter's): one group per device (name, offline mark, edit and delete
 * buttons), one child row per usable channel once its names have come.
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
	private List<SDBDeviceInfo> mList;
	private OnChanClickListener mOnChanClickListener;
	private OnChanClickListener mOnChanLongClickListener;
	private OnDeleteListener mOnDeleteListener;
	private OnEditListener mOnEditListener;

	public MyExpandableListAdapter(Context context) {
		mContext = context;
		// The list is not copied: every count and row reads the shared list at the time of the
		// call.
		mList = DataCenter.Instance().GetDevList();
	}

	public void setOnChanClickListener(OnChanClickListener l) {
		mOnChanClickListener = l;
	}

	/** A long press on a channel row. */
	public void setOnChanLongClickListener(OnChanClickListener l) {
		mOnChanLongClickListener = l;
	}

	public void setOnDeleteListener(OnDeleteListener l) {
		mOnDeleteListener = l;
	}

	public void setOnEditListener(OnEditListener l) {
		mOnEditListener = l;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Until a device's channel config is present, getChannel gives null and the group has no
		// children. After that, the count is getCanUsedChannelSize, not the length of the title
		// array.
		SDK_ChannelNameConfigAll chn = mList.get(groupPosition).getChannel();
		return chn == null ? 0 : chn.getCanUsedChannelSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// This is reached only for positions below getChildrenCount, so the channel config is
		// non-null here.
		return G.ToString(mList.get(groupPosition).getChannel().st_0_channelTitle[childPosition]);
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
		// Ids are positions, which shift when a device is removed, so they are not stable.
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.device_list_group, parent, false);
		}
		SDBDeviceInfo info = mList.get(groupPosition);
		((TextView) convertView.findViewById(R.id.txt_device)).setText(G.ToString(info.st_1_Devname));
		convertView.findViewById(R.id.online_tv).setVisibility(info.isOnline ? View.GONE : View.VISIBLE);
		// New listeners are set on every bind because rows are recycled; the captured
		// groupPosition must be this row's, not the one the view first showed.
		convertView.findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnEditListener != null) {
					mOnEditListener.onEdit(groupPosition);
				}
			}
		});
		convertView.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteListener != null) {
					mOnDeleteListener.onDelete(groupPosition);
				}
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.device_list_child, parent, false);
		}
		((TextView) convertView).setText((String) getChild(groupPosition, childPosition));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnChanClickListener != null) {
					mOnChanClickListener.onChanClick(v, groupPosition, childPosition);
				}
			}
		});
		// Returning true consumes the long press so no click follows it, whether or not a listener
		// is set.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mOnChanLongClickListener != null) {
					mOnChanLongClickListener.onChanClick(v, groupPosition, childPosition);
				}
				return true;
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
