/*
 * Gives an ExpandableListView the pull-to-refresh header and tap-to-load footer by passing its
 * settings and touches on to a PullRefreshHeader.
 */
package com.mobile.myeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView with the same pull-to-refresh header row as MyListView.
 */
public class MyExpandableListView extends ExpandableListView {

	/**
	 * Extends MyListView's listener, so the same object can be handed to PullRefreshHeader.
	 */
	public interface IXListViewListener extends MyListView.IXListViewListener {
	}

	private final PullRefreshHeader mPull;

	public MyExpandableListView(Context context) {
		this(context, null);
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new PullRefreshHeader(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mPull.setListener(listener);
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When the header takes a move, the list's own handling is skipped, so the list does not
		// scroll while the header grows.
		return mPull.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
