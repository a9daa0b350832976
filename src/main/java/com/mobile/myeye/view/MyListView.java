/*
 * Adds pull-to-refresh and tap-to-load-more to a ListView. It creates a PullRefreshHeader, which
 * inserts the header and footer rows, and forwards settings, state queries and touch events to it.
 */
package com.mobile.myeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView with a pull-to-refresh header row at position 0, so item positions run one ahead
 * of the adapter's indices. See PullRefreshHeader.
 */
public class MyListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final PullRefreshHeader mPull;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Created in the constructor, so the header and footer rows exist before any adapter is
		// set.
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

	public boolean isRefresh() {
		return mPull.isRefresh();
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Each touch is offered to the header first, and only a move the header refuses reaches
		// ListView.
		return mPull.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
