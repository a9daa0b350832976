/*
 * Maps pixel positions to tick indexes through left and tickGap, so drawing and touch share one
 * geometry. A touch picks a pin and clamps it against the other pin, and movePin snaps it and
 * tells the listener only when an index really changes. onDraw shows the dragged pin under the
 * finger but labels it with its snapped value.
 */
package com.mobile.myeye.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of ticks with two pins that are dragged along it; a pin snaps to the nearest tick when
 * let go and the pins cannot cross. The ticks stand for minute offsets -30 to 30 (indexes 0 to
 * 60); the pins start at indexes 0 and 30, i.e. the half hour before the chosen time. While
 * disabled the bar is greyed and takes no touches.
 */
public class RangeBar extends View {

	public interface OnRangeBarChangeListener {
		void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
				String leftPinValue, String rightPinValue);
	}

	private static final int TICK_START = -30, TICK_COUNT = 61;
	private static final int DEFAULT_WIDTH_DP = 250, DEFAULT_HEIGHT_DP = 60;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	/**
	 * Indexes into the 61 ticks; mLeftIndex never exceeds mRightIndex.
	 */
	private int mLeftIndex = 0, mRightIndex = 30;
	/** x of the pin being dragged, or NaN; mDragLeft tells which pin. */
	private float mDragX = Float.NaN;
	private boolean mDragLeft;
	private OnRangeBarChangeListener mListener;

	public RangeBar(Context context) {
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureSide(widthMeasureSpec, DEFAULT_WIDTH_DP),
				measureSide(heightMeasureSpec, DEFAULT_HEIGHT_DP));
	}

	private int measureSide(int spec, int defaultDp) {
		// Example: 250 dp at density 2 wants 500 px. An AT_MOST limit of 400 gives 400, an exact
		// size is taken as given, and any other mode gives 500.
		int size = MeasureSpec.getSize(spec), wanted = (int) (defaultDp * mDensity);
		switch (MeasureSpecMode.getMode(spec)) {
		case EXACTLY:
			return size;
		case AT_MOST:
			return Math.min(wanted, size);
		default:
			return wanted;
		}
	}

	private float left() {
		// A 16 dp margin at each end leaves room for the pin circles.
		return getPaddingLeft() + 16 * mDensity;
	}

	private float tickGap() {
		// There are 60 gaps between the 61 ticks; at density 1, with a 250 px width and no
		// padding, each gap is (250 - 16 - 16) / 60, about 3.63 px.
		return (getWidth() - getPaddingRight() - 16 * mDensity - left()) / (TICK_COUNT - 1);
	}

	private float xOf(int index) {
		return left() + index * tickGap();
	}

	private int indexOf(float x) {
		// Rounds to the nearest tick and clamps to 0..60, so a drag past either end stays on the
		// bar.
		int index = Math.round((x - left()) / tickGap());
		return Math.max(0, Math.min(TICK_COUNT - 1, index));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// Returning false leaves the touch to other views while the bar is disabled.
			return false;
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer pin is taken; on a tie, the one on the side of the touch.
			float dl = Math.abs(x - xOf(mLeftIndex)), dr = Math.abs(x - xOf(mRightIndex));
			// When both pins sit on one tick, a touch left of it takes the left pin and any other
			// touch takes the right, so the pair can be pulled apart either way.
			mDragLeft = dl < dr || (dl == dr && x < xOf(mLeftIndex));
			// Keeps a scrolling parent from taking over the gesture while a pin is held.
			disallowParentIntercept(true);
			// fall through
		case MotionEvent.ACTION_MOVE:
			// The drag x is held at the other pin's x, so the pins can meet but never cross.
			mDragX = mDragLeft ? Math.min(x, xOf(mRightIndex)) : Math.max(x, xOf(mLeftIndex));
			movePin(indexOf(mDragX));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// NaN ends the drag, and the pin is then drawn at its snapped tick.
			mDragX = Float.NaN;
			disallowParentIntercept(false);
			break;
		}
		invalidate();
		return true;
	}

	private void disallowParentIntercept(boolean disallow) {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private void movePin(int index) {
		// Clamped again by index so the order holds even when rounding lands past the other pin.
		int left = mDragLeft ? Math.min(index, mRightIndex) : mLeftIndex;
		int right = mDragLeft ? mRightIndex : Math.max(index, mLeftIndex);
		if (left != mLeftIndex || right != mRightIndex) {
			mLeftIndex = left;
			mRightIndex = right;
			if (mListener != null) {
				// Values are offsets: index 0 gives "-30" and index 30 gives "0".
				mListener.onRangeChangeListener(this, left, right, String.valueOf(TICK_START + left),
						String.valueOf(TICK_START + right));
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() * 0.6f, radius = 8 * mDensity;
		int active = isEnabled() ? Color.rgb(0x33, 0xB5, 0xE5) : Color.GRAY;
		mPaint.setStrokeWidth(2 * mDensity);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(xOf(0), y, xOf(TICK_COUNT - 1), y, mPaint);
		// A tick mark every 5 indexes, 13 in all.
		for (int i = 0; i < TICK_COUNT; i += 5) {
			canvas.drawLine(xOf(i), y - 4 * mDensity, xOf(i), y + 4 * mDensity, mPaint);
		}
		// While dragging, the held pin follows the finger; its label below still shows the snapped
		// index.
		float lx = mDragLeft && !Float.isNaN(mDragX) ? mDragX : xOf(mLeftIndex);
		float rx = !mDragLeft && !Float.isNaN(mDragX) ? mDragX : xOf(mRightIndex);
		mPaint.setColor(active);
		mPaint.setStrokeWidth(4 * mDensity);
		canvas.drawLine(lx, y, rx, y, mPaint);
		canvas.drawCircle(lx, y, radius, mPaint);
		canvas.drawCircle(rx, y, radius, mPaint);
		mPaint.setTextSize(12 * mDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.valueOf(TICK_START + mLeftIndex), lx, y - 2 * radius, mPaint);
		canvas.drawText(String.valueOf(TICK_START + mRightIndex), rx, y - 2 * radius, mPaint);
	}
}
