// Stand-in for the vendor SDK's video renderer (com.android.opengles.OpenglesRender): a plain view
// that draws a frame saying which device and channel plays (FunSDK's Media* calls set the text).
package com.android.opengles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class OpenglesRender extends View {
	private String text;

	public OpenglesRender(Context context) {
		super(context);
	}

	public OpenglesRender(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** What plays; null for nothing. */
	public void show(String text) {
		this.text = text;
		postInvalidate();
	}

	public String getText() {
		return text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint(canvas, getWidth(), getHeight(), text);
	}

	/** The frame: dark when nothing plays, else a framed picture with the text's lines. */
	public static void paint(Canvas c, int w, int h, String text) {
		c.drawColor(text == null ? Color.rgb(16, 16, 16) : Color.rgb(24, 64, 96));
		if (text == null) return;
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(4);
		p.setColor(Color.rgb(120, 200, 255));
		c.drawRect(2, 2, w - 2, h - 2, p);
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.WHITE);
		p.setTextSize(Math.max(12, Math.min(w, h) / 12f));
		String[] lines = text.split("\n");
		float y = h / 2f - (lines.length - 1) * p.getTextSize() * 0.6f;
		for (String line : lines) {
			c.drawText(line, Math.max(8, (w - p.measureText(line)) / 2), y, p);
			y += p.getTextSize() * 1.2f;
		}
	}
}
