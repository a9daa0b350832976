/*
 * Shows the string passed in the "code" extra as a 600-pixel QR bitmap inside a zoomable image,
 * and closes on any tap. Clicks on the surrounding layout or the image reach onClick, and taps
 * seen by the PhotoViewAttacher reach its view-tap listener; both paths just call finish().
 */
package com.mobile.myeye.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.jfeye.R;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.utils.MyUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class QRCodeActivity extends Activity implements View.OnClickListener {
	private ImageView qrCode;
	private RelativeLayout codeLayout;
	private PhotoViewAttacher pView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		codeLayout = (RelativeLayout) findViewById(R.id.rl_qrcode_layout);
		qrCode = (ImageView) findViewById(R.id.iv_qrcode);
		pView = new PhotoViewAttacher(qrCode);
		
		String code = getIntent().getStringExtra("code");
		// finish() only requests closing, so onCreate still runs to the end even when the code is
		// empty.
		if(MyUtils.isEmpty(code)) finish();
		qrCode.setImageBitmap(MyUtils.createBitmap(code, 600));
		
		codeLayout.setOnClickListener(this);
		qrCode.setOnClickListener(this);
		pView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});
		
		MyEyeApplication.getInstance().addActivity(this);
	}
	
	@Override
	public void onClick(View v) {
		// Both ids share one branch, so a tap on the background or on the QR image closes the
		// screen.
		switch(v.getId()){
		case R.id.rl_qrcode_layout:
		case R.id.iv_qrcode:
			finish();
			break;
		default:
			break;
		}
	}
}
