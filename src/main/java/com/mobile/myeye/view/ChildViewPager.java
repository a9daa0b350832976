/*
 * Makes a ViewPager that, while it may move, asks its parent on every touch not to take over the
 * gesture. When it may not move, it refuses touches so they reach the parent.
 */
package com.mobile.myeye.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager placed inside another scrolling parent. While it may move, it keeps its swipes
 * from the parent; setMove(false) lets the pages stand still and the touches pass on.
 */
public class ChildViewPager extends ViewPager {
	private boolean mMove = true;

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMove(boolean move) {
		mMove = move;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mMove) {
			return false;
		}
		if (getParent() != null) {
			// The request is made again on each event, because the parent clears it when a new
			// gesture starts.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mMove) {
			// Returning false leaves the event unconsumed, so it goes back up to the parent.
			return false;
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(ev);
	}
}
