/*
 * Downloads one alarm picture for a device and shows it full screen with pinch zoom. MyOnCreate
 * reads the record id and serial from the intent, creates the photo folder if needed, and asks
 * MpsClient to save the picture to a file named after the id. OnFunSDKResult then swaps the
 * spinner for the image loaded from the returned path. A tap on the layout, spinner or photo
 * closes the screen.
 */
package com.mobile.myeye.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.basic.G;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMPIC_REQ;
import com.lib.MsgContent;
import com.mobile.jfeye.R;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.utils.MyUtils;
import com.ui.base.APP;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PushResultPictureActivity extends BaseActivity {
	
	private RelativeLayout mainLayout;
	private ImageView image;
	private ProgressBar loading;
	private int imgCurrent;
	private String path, sn;
	private PhotoViewAttacher mAttacher;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qrcode);
		mainLayout = (RelativeLayout) findViewById(R.id.rl_qrcode_layout);
		image = (ImageView) findViewById(R.id.iv_qrcode);
		loading = (ProgressBar) findViewById(R.id.pb_qrcode);
		
		imgCurrent = this.getIntent().getIntExtra("current", -1);
		sn = getIntent().getStringExtra("current_sn");
		
		// An id of -1 means the "current" extra was absent.
		if(imgCurrent < 0) finish();
		
		File pack = new File(MyEyeApplication.PATH_PUSH_PHOTO);
		if(!pack.exists()){
			pack.mkdirs();
		}
		// For example, id 42 is stored as PATH_PUSH_PHOTO/42.jpg, so the same record always reuses
		// the same file name.
		path = MyEyeApplication.PATH_PUSH_PHOTO + "/" + imgCurrent + ".jpg";
		loading.setVisibility(View.VISIBLE);
		image.setVisibility(View.GONE);
		
		XPMS_SEARCH_ALARMPIC_REQ info = new XPMS_SEARCH_ALARMPIC_REQ();
		G.SetValue(info.st_0_Uuid, sn);
		info.st_2_ID = imgCurrent;
		// The SDK writes the picture to path and replies with message 6004.
		MpsClient.SearchAlarmPic(GetId(), path, G.ObjToBytes(info), 0);
		
		mainLayout.setOnClickListener(this);
		image.setOnClickListener(this);
		loading.setOnClickListener(this);
	}
	
	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.rl_qrcode_layout:
		case R.id.iv_qrcode:
		case R.id.pb_qrcode:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Any failed reply shows the SDK error and closes the screen, whatever its message type.
		if(msg.arg1 < 0){
			APP.ShowSDKError(msg.what, msg.arg1, msgContent.str);
			finish();
		} else {
			switch (msg.what) {
			// alarm picture download result
			case 6004:
				loading.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				// With an empty path the spinner is still hidden, so the screen stays blank until
				// tapped.
				if(MyUtils.notEmpty(msgContent.str)){
					image.setImageDrawable(new BitmapDrawable(msgContent.str));
					// The attacher adds zoom to the image. Its tap listener closes the screen the
					// same way as taps on the layout.
					mAttacher = new PhotoViewAttacher(image);

					// Set a tap listener on the view using the helper library
					mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

						@Override
						public void onViewTap(View view, float x, float y) {
							finish();
						}
					});
				}
				break;
			default:
				break;
			}
		}
		
		return 0;
	}
}
