/*
 * Shows the pipview layout as a 200 by 200 system-alert overlay window, anchored by its top-left
 * corner, that the user can drag with one finger. createView adds the window and installs a touch
 * listener that stores the latest raw touch point in x and y. updateViewPosition subtracts the
 * finger offset recorded at touch-down from that point to place the window. onDestroy removes the
 * window.
 */
package com.mobile.myeye.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mobile.jfeye.R;
import com.mobile.myeye.MyEyeApplication;

/**
 * 浮动窗口服务
 */
public class PIPService extends Service{
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	private View mLayout;
	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;
	private float StartX;
	private float StartY;
	private int state;//0、按下 1、抬起 2、移动
	@Override
	public void onCreate() {
		super.onCreate();
		mLayout = LayoutInflater.from(this).inflate(R.layout.pipview, null);
		createView();
	}

	private void createView() {
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wmParams = ((MyEyeApplication) getApplication()).getMywmParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// Not focusable, so key input keeps going to the window beneath the overlay.
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = 200;
		wmParams.height = 200;
		wmParams.format = PixelFormat.RGBA_8888;
		// 启动加载VIEW
		wm.addView(mLayout, wmParams);
		mLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, final MotionEvent event) {
				// Raw coordinates are screen-based, so they stay valid while the window under the
				// finger moves; y is shifted up by a fixed 25.
				x = event.getRawX();
				y = event.getRawY() - 25;
				Log.i("currP", "currX" + x + "====currY" + y);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					StartX = x;
					StartY = y;
					state = 0;
					mTouchStartX = event.getX();
					mTouchStartY = event.getY();
					Log.i("startP", "startX" + mTouchStartX + "====startY"
							+ mTouchStartY);
					break;
				case MotionEvent.ACTION_UP:
					state = 1;
					updateViewPosition();
					mTouchStartX = mTouchStartY = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					state = 2;
					updateViewPosition();
					break;
				}
				// Consuming the gesture is what makes the later MOVE and UP events reach this
				// listener.
				return true;
			}
		});
	}

	private void updateViewPosition() {
		// Keeps the finger at the same spot in the view. With a touch-down offset of (50, 40) and
		// a current point of (300, 400), the window moves to (250, 360).
		wmParams.x = (int) (x - mTouchStartX);
		wmParams.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(mLayout, wmParams);
	}
	public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
	@Override
	public void onDestroy() {
		wm.removeView(mLayout);
		super.onDestroy();
	}
}
