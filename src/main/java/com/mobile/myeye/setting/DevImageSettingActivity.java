/*
 * Edits a camera's picture flip with one check image, loading the CAMERA config through the base
 * class and closing when the load fails or back is pressed.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.view.View;

import com.lib.ECONFIG;
import com.lib.sdk.struct.SDK_CameraParam;
import com.mobile.jfeye.R;

public class DevImageSettingActivity extends DevConfigBase {

	private ConfigParam imageCfg;
	private SDK_CameraParam caramParm;
	/**
	 * Flip value as loaded, compared against the checkbox in setValues.
	 */
	private int  picDirection;
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_image_setting);
		
		SetTitle(R.string.Configure_Image);
		caramParm = new SDK_CameraParam();
		imageCfg = new ConfigParam(ECONFIG.CAMERA, caramParm);
		AddGetAndSetCfg(imageCfg);
		InitImageCheck(R.id.iv_dev_image_filp);
		
		findViewById(R.id.iv_dev_video_setting_back_btn).setOnClickListener(this);
		findViewById(R.id.iv_dev_video_setting_save_btn).setOnClickListener(this);
		findViewById(R.id.iv_dev_image_filp).setOnClickListener(this);
		
		GetConfig();
	}
	
	   @Override
		public void onClick(View v)
		{
			super.onClick(v);
			switch (v.getId())
			{
			case R.id.iv_dev_video_setting_back_btn:
				finish();
				break;
				
			default:
				break;
			}
		}

	@Override
	public void updateUI(int id, boolean isSuccess) {
		if (id == ECONFIG.CAMERA) {
			if (isSuccess) {
				SetValue(R.id.iv_dev_image_filp,caramParm.st_07_PictureFlip );
				picDirection = caramParm.st_07_PictureFlip;
			}
			else
				finish();
		}
	}

	@Override
	public int setValues() {
		caramParm.st_07_PictureFlip = GetIntValue(R.id.iv_dev_image_filp);
		// When flip differs from the loaded value, mirror is toggled as well, so changing the
		// checkbox changes both settings.
		if (caramParm.st_07_PictureFlip != picDirection) {
			caramParm.st_08_PictureMirror = (caramParm.st_08_PictureMirror==0)?1:0;
		}
		
		return 0;
	}

}
