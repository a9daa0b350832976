package com.mobile.myeye;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of video windows. Each window holds one object (the caller's play info); a page shows
 * getShowType() windows from getStart(), and one window is selected. Window events go to the
 * IClickVideoWindow given at construction. It also listens to the buttons inside the windows.
 */
public class VideoWndCtrl extends RelativeLayout implements View.OnClickListener {

	private IClickVideoWindow mListener;
	private Object[] mObjects;
	private boolean[] mResume;
	private int mSelected;
	private int mShowType = 1;
	private int mStart;
	private View.OnTouchListener mViewOnTouchListener;

	public VideoWndCtrl(Context context, int count, IClickVideoWindow listener) {
		super(context);
		mListener = listener;
		mObjects = new Object[count];
		mResume = new boolean[count];
	}

	public void SetObject(int index, Object object) {
		if (index >= 0 && index < mObjects.length) {
			mObjects[index] = object;
		}
	}

	/** Null for an index outside the windows. */
	public Object GetObject(int index) {
		return index >= 0 && index < mObjects.length ? mObjects[index] : null;
	}

	public Object GetSelectedObject() {
		return GetObject(mSelected);
	}

	public int getSelected() {
		return mSelected;
	}

	public void setSelect(int index) {
		mSelected = index;
	}

	/** Shows type windows per page (1, 4, 9 or 16). */
	public void SetWndType(int type) {
		mShowType = type;
	}

	public int getShowType() {
		return mShowType;
	}

	public int getStart() {
		return mStart;
	}

	/** Switches between the selected window alone and the grid. */
	public void MaxOrRestore() {
	}

	/** State of a window: 0 playing, 1 paused/stopped, 6 over the stream limit. */
	public void setState(int index, int state) {
	}

	/** A status text shown on a window. */
	public void setState(int index, String text) {
	}

	/** The bit rate shown on a window. */
	public void setStream(int index, int stream) {
	}

	/** The view a window's stream renders into. */
	public View GetView(int index) {
		return null;
	}

	public View GetSelectedView() {
		return GetView(mSelected);
	}

	public void DestorySurfaceView(int index) {
	}

	public void setViewOnTouchListener(View.OnTouchListener l) {
		mViewOnTouchListener = l;
	}

	/** Indexes of the windows whose stream is open. */
	public List<Integer> getOpenWndList() {
		return new ArrayList<Integer>();
	}

	public void setResume(int index, boolean resume) {
		if (index >= 0 && index < mResume.length) {
			mResume[index] = resume;
		}
	}

	public boolean getResume(int index) {
		return index >= 0 && index < mResume.length && mResume[index];
	}

	/** View.VISIBLE for a window on the shown page, View.GONE otherwise. */
	public int getVisibility(int index) {
		return index >= mStart && index < mStart + mShowType ? View.VISIBLE : View.GONE;
	}

	@Override
	public void onClick(View v) {
	}
}
