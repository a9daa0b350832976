/*
 * Opens the camera in onResume and releases it in onPause. The preview starts once both the camera
 * and the surface exist, whichever comes first. Each preview frame goes to a ZXing QR reader; the
 * first frame that decodes ends the screen with its text as the result, and frames that fail are
 * dropped.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lib.MsgContent;
import com.mobile.jfeye.R;
import com.mobile.myeye.base.BaseActivity;

/**
 * Reads a QR code from the camera's preview frames; started for result by DeviceListDlg.startCore,
 * it gives the code's text back as "result".
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.core);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera is busy or not allowed and returns null when
			// there is no back camera; either way the screen closes.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			finish();
			return;
		}
		mCamera.setPreviewCallback(this);
		// The surface may not exist yet; in that case surfaceCreated starts the preview later.
		if (mHolder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// The callback is cleared before the preview stops and the camera is released, so no
			// frame is delivered for a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}

	/** A frame in the preview's NV21 format: its luminance plane is read for a QR code. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The whole frame is used with no cropping; only its first width*height bytes, the
			// luminance plane, are read.
			String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
		} catch (ReaderException e) {
			// After a failed frame the reader is reset, so the next frame starts from a clean
			// state.
			mReader.reset();
		}
	}

	@Override
	public void OnClicked(int id) {
		if (id == R.id.back_btn) {
			finish();
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}
}
