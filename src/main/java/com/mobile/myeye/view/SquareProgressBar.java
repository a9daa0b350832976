/*
 * Draws a bar over an ImageView's picture. On every onDraw a square path is traced from the view's
 * edges, and the stored progress cuts a matching share of that path's length for the bar. The
 * setters only store their values and request a redraw.
 */
package com.mobile.myeye.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mobile.myeye.utils.PercentStyle;

/**
 * An image with its progress (0 to 100) drawn as a line that runs clockwise along its square
 * edge from the top centre. The outline shows the whole edge under the line; the percentage
 * text, in the PercentStyle given, shows while showProgress is on. With clearOnHundred the line
 * goes away when it reaches 100.
 */
public class SquareProgressBar extends ImageView {
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mEdge = new Path(), mDone = new Path();
	private double mProgress;
	private boolean mClearOnHundred, mOutline, mShowProgress;
	private PercentStyle mPercentStyle;

	public SquareProgressBar(Context context) {
		this(context, null);
	}

	public SquareProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setColor(Color.GREEN);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setColor(Color.BLACK);
		mOutlinePaint.setStrokeWidth(1);
		// Sets the default line width of 10 dp through setWidth, which converts it to pixels.
		setWidth(10);
	}

	public void setImage(int resId) {
		setImageResource(resId);
	}

	/** Line width in dp. */
	public void setWidth(int dp) {
		// For example, 10 dp at density 2.0 gives a 20 px stroke.
		mBarPaint.setStrokeWidth(dp * getResources().getDisplayMetrics().density);
		invalidate();
	}

	/** A colour as Color.parseColor reads it, e.g. "#C9C9C9". */
	public void setColor(String color) {
		// An unknown colour string makes Color.parseColor throw IllegalArgumentException.
		mBarPaint.setColor(Color.parseColor(color));
		invalidate();
	}

	public void setClearOnHundred(boolean clear) {
		mClearOnHundred = clear;
		invalidate();
	}

	public void drawOutline(boolean outline) {
		mOutline = outline;
		invalidate();
	}

	public void setPercentStyle(PercentStyle style) {
		mPercentStyle = style;
		invalidate();
	}

	public void showProgress(boolean show) {
		mShowProgress = show;
		invalidate();
	}

	public void setProgress(double progress) {
		// Clamped, so 130 draws as 100 and -5 draws as 0.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth(), h = getHeight(), s = mBarPaint.getStrokeWidth() / 2;
		mEdge.reset();
		// Each edge sits half a stroke inside the view, so the whole line stays within the view.
		mEdge.moveTo(w / 2, s);
		mEdge.lineTo(w - s, s);
		mEdge.lineTo(w - s, h - s);
		mEdge.lineTo(s, h - s);
		mEdge.lineTo(s, s);
		mEdge.close();
		if (mOutline) {
			canvas.drawPath(mEdge, mOutlinePaint);
		}
		if (mProgress > 0 && !(mClearOnHundred && mProgress >= 100)) {
			PathMeasure measure = new PathMeasure(mEdge, false);
			mDone.reset();
			// The bar takes a share of the closed path's length. In a 100 px view with a 10 px
			// stroke the path runs 45 + 90 + 90 + 90 + 45 = 360 px, so a progress of 25 covers the
			// right half of the top and half of the right side.
			measure.getSegment(0, (float) (measure.getLength() * mProgress / 100), mDone, true);
			canvas.drawPath(mDone, mBarPaint);
		}
		if (mShowProgress && mPercentStyle != null) {
			mTextPaint.setColor(mBarPaint.getColor());
			mTextPaint.setTextAlign(mPercentStyle.getAlign());
			mTextPaint.setTextSize(mPercentStyle.getTextSize());
			// The cast drops the fraction, so 99.9 shows as 99.
			String text = (int) mProgress + (mPercentStyle.isPercentSign() ? "%" : "");
			float x = mPercentStyle.getAlign() == Paint.Align.LEFT ? 2 * s
					: mPercentStyle.getAlign() == Paint.Align.RIGHT ? w - 2 * s : w / 2;
			// Ascent is negative, so this baseline puts the middle of the text at the middle of
			// the view.
			float y = h / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
			canvas.drawText(text, x, y, mTextPaint);
		}
	}
}
