/*
 * Lays out a fixed number of window views in a square grid and keeps, per window, the caller's
 * object, an open flag, a resume flag and whether it was last reported visible. dispatchTouchEvent
 * feeds touches to a GestureDetector unless they begin on a shown play button. A tap maps its
 * point to a window index, and flings and SetWndType both go through show, which sets the page and
 * reports visibility changes. onMeasure sizes every window to one cell, and onLayout places only
 * those on the current page.
 */
package com.mobile.myeye;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.jfeye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of video windows (layout playvideo: a renderer, a bit rate, a state text and a play
 * button). Each window holds one object (the caller's play info); a page shows getShowType()
 * windows from getStart(), and one window is selected. A tap selects, a double tap also maximizes
 * or restores, a sideways fling turns the page; windows coming into or leaving view are reported.
 */
public class VideoWndCtrl extends RelativeLayout implements View.OnClickListener {

	private IClickVideoWindow mListener;
	private Object[] mObjects;
	private boolean[] mResume;
	private boolean[] mOpen;
	private boolean[] mShown;
	private View[] mWnds;
	private int mSelected;
	private int mShowType = 1;
	/**
	 * The last page size above 1 given to SetWndType; MaxOrRestore returns to it from a single
	 * window.
	 */
	private int mGridType = 1;
	private int mStart;
	/**
	 * Decided on each ACTION_DOWN: it is false when the gesture began on a visible play button, so
	 * the detector sees no tap for that press.
	 */
	private boolean mTapsOn;
	private final GestureDetector mDetector;

	public VideoWndCtrl(Context context, int count, IClickVideoWindow listener) {
		super(context);
		mListener = listener;
		mObjects = new Object[count];
		mResume = new boolean[count];
		mOpen = new boolean[count];
		mShown = new boolean[count];
		mWnds = new View[count];
		for (int i = 0; i < count; i++) {
			// Inflated with attachToRoot false and then added explicitly; each play button carries
			// its window index as its tag, which onClick reads.
			mWnds[i] = LayoutInflater.from(context).inflate(R.layout.playvideo, this, false);
			mWnds[i].findViewById(R.id.btnPlay0).setTag(i);
			mWnds[i].setVisibility(GONE);
			addView(mWnds[i]);
		}
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return tap(e, false);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return tap(e, true);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Only mostly horizontal flings turn the page, and only when there are more
				// windows than fit on one page.
				if (Math.abs(vx) <= Math.abs(vy) || mObjects.length <= mShowType) {
					return false;
				}
				// A leftward fling (negative vx) moves to the next page, and a rightward one to
				// the previous page.
				int dir = vx < 0 ? 1 : -1;
				int pages = (mObjects.length + mShowType - 1) / mShowType;
				// The page number wraps around. With 16 windows and 4 per page there are 4 pages:
				// from start 12 a forward fling gives (3+1+4)%4*4 = 0, and from start 0 a backward
				// fling gives (0-1+4)%4*4 = 12. Adding pages keeps the sum non-negative before the
				// modulo.
				int start = (mStart / mShowType + dir + pages) % pages * mShowType;
				show(mShowType, start);
				mListener.OnWndRoll(start, dir, mShowType);
				return true;
			}
		});
	}

	private boolean tap(MotionEvent e, boolean bDouble) {
		int cols = cols(mShowType);
		// Before the first layout the size is zero, so the tap falls back to the current selection
		// instead of dividing by zero.
		if (getWidth() > 0 && getHeight() > 0) {
			// Row and column come from the touch point scaled by cols. With 4 windows (cols 2) on
			// an 800x600 grid, a tap at (500, 100) is row 0, column 1, which is index mStart + 1.
			// A cell past the last window is ignored.
			int i = mStart + (int) (e.getY() * cols / getHeight()) * cols + (int) (e.getX() * cols / getWidth());
			if (i >= mObjects.length) {
				return false;
			}
			setSelect(i);
		}
		if (bDouble) {
			MaxOrRestore();
		}
		mListener.OnClickWnd(GetSelectedObject(), bDouble);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mTapsOn = !onPlayBtn(ev);
		}
		if (mTapsOn) {
			mDetector.onTouchEvent(ev);
		}
		// The event still reaches the children and is always reported as consumed, so touch
		// listeners set by setViewOnTouchListener see it too.
		super.dispatchTouchEvent(ev);
		return true;
	}

	private boolean onPlayBtn(MotionEvent e) {
		Rect r = new Rect();
		for (int i = mStart; i < mStart + mShowType && i < mWnds.length; i++) {
			View b = mWnds[i].findViewById(R.id.btnPlay0);
			if (b.isShown() && b.getGlobalVisibleRect(r) && r.contains((int) e.getRawX(), (int) e.getRawY())) {
				return true;
			}
		}
		return false;
	}

	private static int cols(int type) {
		// Rows and columns are equal, the square root rounded up: 1 gives 1, 4 gives 2, 9 gives 3,
		// and 5 would give 3.
		return (int) Math.ceil(Math.sqrt(type));
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
		setMeasuredDimension(w, h);
		int n = cols(mShowType);
		for (View v : mWnds) {
			v.measure(MeasureSpec.makeMeasureSpec(w / n, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h / n, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = cols(mShowType), cw = (r - l) / n, ch = (b - t) / n;
		for (int i = mStart; i < mStart + mShowType && i < mWnds.length; i++) {
			// Cells fill row by row from the page start: on a 4-window page starting at 4, index 6
			// sits at column 0, row 1.
			int x = (i - mStart) % n * cw, y = (i - mStart) / n * ch;
			mWnds[i].layout(x, y, x + cw, y + ch);
		}
	}

	/** Shows type windows from start; reports the windows that leave view, then those that come. */
	private void show(int type, int start) {
		mShowType = type;
		mStart = start;
		requestLayout();
		// Two passes: the first reports windows leaving the page, the second those arriving, so
		// every leave is reported before any arrival.
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < mWnds.length; i++) {
				boolean now = getVisibility(i) == VISIBLE;
				mWnds[i].setVisibility(now ? VISIBLE : GONE);
				// mShown stops repeats, so a window already reported in its current state is not
				// reported again.
				if (now != mShown[i] && now == (pass == 1)) {
					mShown[i] = now;
					mListener.OnVisibility(i, mObjects[i], now);
				}
			}
		}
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
		if (index < 0 || index >= mWnds.length) {
			return;
		}
		mSelected = index;
		for (int i = 0; i < mWnds.length; i++) {
			mWnds[i].setBackgroundResource(i == index ? R.drawable.wnd_selected : R.drawable.wnd_normal);
		}
	}

	/** Shows type windows per page (1, 4, 9 or 16), on the page of the selected window. */
	public void SetWndType(int type) {
		// A page size of 1 leaves mGridType unchanged, so a restore returns to the earlier grid.
		if (type > 1) {
			mGridType = type;
		}
		// The page start is the selected index rounded down to a multiple of the page size:
		// selected 6 with type 4 gives start 4.
		show(type, mSelected / type * type);
	}

	public int getShowType() {
		return mShowType;
	}

	public int getStart() {
		return mStart;
	}

	/** Switches between the selected window alone and the grid. */
	public void MaxOrRestore() {
		SetWndType(mShowType > 1 ? 1 : mGridType);
	}

	/** State of a window: 0 playing, 1 paused (the play button shows), 6 over the stream limit. */
	public void setState(int index, int state) {
		if (index < 0 || index >= mWnds.length) {
			return;
		}
		// Every state except 6 counts as open for getOpenWndList.
		mOpen[index] = state != 6;
		mWnds[index].findViewById(R.id.btnPlay0).setVisibility(state == 1 ? VISIBLE : GONE);
		TextView tv = (TextView) mWnds[index].findViewById(R.id.tvChnState);
		tv.setText(R.string.Connection_Number_Reached_MAX);
		tv.setVisibility(state == 6 ? VISIBLE : GONE);
	}

	/** A status text shown on a window whose stream is opening. */
	public void setState(int index, String text) {
		if (index < 0 || index >= mWnds.length) {
			return;
		}
		mOpen[index] = true;
		mWnds[index].findViewById(R.id.btnPlay0).setVisibility(GONE);
		TextView tv = (TextView) mWnds[index].findViewById(R.id.tvChnState);
		tv.setText(text);
		tv.setVisibility(VISIBLE);
	}

	/** The bit rate shown on a window. */
	public void setStream(int index, int stream) {
		if (index >= 0 && index < mWnds.length) {
			((TextView) mWnds[index].findViewById(R.id.playStream)).setText(stream + " kbps");
		}
	}

	/** The view a window's stream renders into. */
	public View GetView(int index) {
		return index >= 0 && index < mWnds.length ? mWnds[index].findViewById(R.id.playctrl) : null;
	}

	public View GetSelectedView() {
		return GetView(mSelected);
	}

	/** The window's stream was closed: it shows nothing. */
	public void DestorySurfaceView(int index) {
		if (index < 0 || index >= mWnds.length) {
			return;
		}
		mOpen[index] = false;
		mWnds[index].findViewById(R.id.btnPlay0).setVisibility(GONE);
		mWnds[index].findViewById(R.id.tvChnState).setVisibility(GONE);
		((TextView) mWnds[index].findViewById(R.id.playStream)).setText("");
	}

	public void setViewOnTouchListener(View.OnTouchListener l) {
		for (int i = 0; i < mWnds.length; i++) {
			GetView(i).setOnTouchListener(l);
		}
	}

	/** Indexes of the windows whose stream is open. */
	public List<Integer> getOpenWndList() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < mOpen.length; i++) {
			if (mOpen[i]) {
				list.add(i);
			}
		}
		return list;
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

	/** The play buttons on the windows. */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnPlay0) {
			mListener.onClickPlayBtn(v, (Integer) v.getTag());
		}
	}
}
