/*
 * Turns size changes of the layout into keyboard shown or hidden callbacks for the one listener
 * set through setOnSizeChangedListenner.
 */
package com.mobile.myeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root of a screen that resizes for the soft keyboard: a shrink of its height with the same
 * width means the keyboard came up, a growth means it went away. A change of width (rotation)
 * is not reported.
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	public interface OnSizeChangedListenner {
		/**
		 * @param keyboardShown true when the soft keyboard shows, false when it hides
		 */
		void onSizeChange(boolean keyboardShown, int w, int h);
	}

	/**
	 * Only one listener is kept: a later call to the setter replaces it, and null stops the
	 * callbacks.
	 */
	private OnSizeChangedListenner mListener;

	public InputMethodRelativeLayout(Context context) {
		super(context);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListenner listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, so that sizing is skipped. For example, 1080x1800 to
		// 1080x1000 reports true, and the reverse reports false.
		if (mListener != null && oldw == w && oldh != 0 && h != oldh) {
			mListener.onSizeChange(h < oldh, w, h);
		}
	}
}
