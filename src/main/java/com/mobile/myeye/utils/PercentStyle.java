/*
 * Holds the three fixed settings that SquareProgressBar reads on every draw to place and size its
 * percentage text. The fields are final, so changing a setting needs a new instance.
 */
package com.mobile.myeye.utils;

import android.graphics.Paint;

/** How SquareProgressBar writes its percentage: alignment, text size and whether a % sign follows. */
public class PercentStyle {
	private final Paint.Align align;
	private final float textSize;
	private final boolean percentSign;

	public PercentStyle(Paint.Align align, float textSize, boolean percentSign) {
		this.align = align;
		this.textSize = textSize;
		this.percentSign = percentSign;
	}

	public Paint.Align getAlign() {
		return align;
	}

	public float getTextSize() {
		return textSize;
	}

	public boolean isPercentSign() {
		return percentSign;
	}
}
