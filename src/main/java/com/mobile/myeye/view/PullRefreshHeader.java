/*
 * Drives pull-to-refresh for the ListView it is given. The constructor adds the header and footer
 * rows, and the owning list forwards each touch to onTouchEvent, which moves the state from NORMAL
 * to READY to REFRESHING. The header's height is kept in its content's layout params: setHeight
 * changes it while dragging, and animateHeight changes it on release or in stopRefresh. The owner
 * must call stopRefresh after onRefresh, because nothing else leaves the REFRESHING state.
 */
package com.mobile.myeye.view;

import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.jfeye.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The pull-to-refresh part shared by MyListView and MyExpandableListView: a header row (list
 * position 0) that grows while the list, scrolled to its top, is pulled down. Let go past the
 * full header height, it stays open and the listener's onRefresh runs until stopRefresh. The
 * footer row, shown only while pull-load is enabled, runs onLoadMore when tapped.
 */
class PullRefreshHeader {
	/**
	 * Drag resistance: the header grows by the finger's travel divided by this value, so 90 px of
	 * pull opens 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_REFRESHING = 2;

	private final ListView mList;
	private final View mHeader, mHeaderContent, mArrow, mProgress, mFooterContent;
	private final TextView mHint, mTime;
	private final int mHeaderHeight;
	private MyListView.IXListViewListener mListener;
	private boolean mRefreshEnable = true;
	private ValueAnimator mAnim;
	private int mState = STATE_NORMAL;
	/**
	 * -1 means no gesture is in progress, and a move that arrives without a down starts from its
	 * own position.
	 */
	private float mLastY = -1;

	PullRefreshHeader(ListView list) {
		mList = list;
		LayoutInflater inflater = LayoutInflater.from(list.getContext());
		mHeader = inflater.inflate(R.layout.xlistview_header, list, false);
		mHeaderContent = mHeader.findViewById(R.id.xlistview_header_content);
		mArrow = mHeader.findViewById(R.id.xlistview_header_arrow);
		mProgress = mHeader.findViewById(R.id.xlistview_header_progressbar);
		mHint = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
		mTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		// Read before setHeight(0) overwrites it. It is the threshold for READY and the open
		// height while refreshing, so the layout must give the content a fixed size.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeight(0);
		list.addHeaderView(mHeader, null, false);
		View footer = inflater.inflate(R.layout.xlistview_footer, list, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onLoadMore();
				}
			}
		});
		// Hidden until setPullLoadEnable(true), and GONE leaves no space at the end of the list.
		mFooterContent.setVisibility(View.GONE);
		list.addFooterView(footer, null, false);
	}

	void setListener(MyListView.IXListViewListener listener) {
		mListener = listener;
	}

	void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	void setPullLoadEnable(boolean enable) {
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	boolean isRefresh() {
		return mState == STATE_REFRESHING;
	}

	void stopRefresh() {
		// Only a running refresh is closed; otherwise the header and its time text are left as
		// they are.
		if (mState == STATE_REFRESHING) {
			mTime.setText(mList.getContext().getString(R.string.xlistview_header_last_time)
					+ new SimpleDateFormat("HH:mm:ss").format(new Date()));
			setState(STATE_NORMAL);
			animateHeight(0);
		}
	}

	/** @return true when the move was taken to pull the header (the list must not scroll). */
	boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// deltaY is measured from the previous event, not from the down, and is positive while
			// the finger moves down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = getHeight();
			// A pull is taken only at the top of the list, and only when the finger moves down or
			// the header is already open, so pushing up first shrinks the header before the list
			// scrolls.
			if (mRefreshEnable && mState != STATE_REFRESHING && mList.getFirstVisiblePosition() == 0
					&& (height > 0 || deltaY > 0)) {
				// Clamped at 0, so pushing up past closed never gives a negative height.
				setHeight(Math.max(0, height + (int) (deltaY / OFFSET_RADIO)));
				setState(getHeight() >= mHeaderHeight ? STATE_READY : STATE_NORMAL);
				mList.setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getHeight() > 0 && mState != STATE_REFRESHING) {
				ev.setAction(MotionEvent.ACTION_CANCEL); // the list saw no move: a pull must not tap the row
			}
			// Letting go while READY starts the refresh and holds the header at full height, while
			// a partial pull springs shut.
			if (mState == STATE_READY) {
				setState(STATE_REFRESHING);
				animateHeight(mHeaderHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (mState != STATE_REFRESHING && getHeight() > 0) {
				animateHeight(0);
			}
			break;
		}
		return false;
	}

	private void setState(int state) {
		if (state == mState) {
			return;
		}
		// The arrow and spinner swap at REFRESHING, and the arrow turns 180 degrees while READY.
		mArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		mArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHint.setText(state == STATE_REFRESHING ? R.string.xlistview_header_hint_loading
				: state == STATE_READY ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
		mState = state;
	}

	/** The content's height: a list row of height 0 would be measured as wrap_content. */
	private int getHeight() {
		// Reads the value that was set rather than the measured height, so it is current during a
		// drag, before the next layout.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	private void animateHeight(int to) {
		if (mAnim != null) {
			// Cancels any running animation, so two animators never set the height at once.
			mAnim.cancel();
		}
		mAnim = ValueAnimator.ofInt(getHeight(), to).setDuration(250);
		mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeight((Integer) animation.getAnimatedValue());
			}
		});
		mAnim.start();
	}
}
