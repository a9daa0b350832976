package com.mobile.myeye;

import android.view.View;

/**
 * What the video window grid (VideoWndCtrl) reports to its screen. The objects are those set on
 * the windows with SetObject.
 */
public interface IClickVideoWindow {
	/** A tap (bDouble false) or double tap on a window. */
	void OnClickWnd(Object object, boolean bDouble);

	/** The grid scrolled to show windows from nStartIndex; nCurShowType is the windows shown at once. */
	int OnWndRoll(int nStartIndex, int nDirect, int nCurShowType);

	/** The window at index came into view (true) or left it (false). */
	void OnVisibility(int index, Object object, boolean bVisibility);

	/** The play button drawn on the window at index was pressed. */
	void onClickPlayBtn(View view, int index);
}
