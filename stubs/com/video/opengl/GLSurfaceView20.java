// Stand-in for the vendor SDK's zoomable video view (com.video.opengl.GLSurfaceView20): the
// renderer's plain view, which reports its pinch scale and passes touches on to a zoom listener.
package com.video.opengl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.android.opengles.OpenglesRender;

public class GLSurfaceView20 extends OpenglesRender {
	public interface OnZoomListener {
		void onScale(float scale, View v, MotionEvent event);

		void onBoundary(boolean isLeft, boolean isRight);
	}

	private OnZoomListener listener;
	private float scale = 1.0f;
	private final ScaleGestureDetector detector;

	public GLSurfaceView20(Context context) {
		this(context, null);
	}

	public GLSurfaceView20(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				scale = Math.max(1.0f, Math.min(4.0f, scale * d.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	public void setOnZoomListener(OnZoomListener l) {
		listener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		if (listener != null) listener.onScale(scale, this, event);
		return true;
	}
}
