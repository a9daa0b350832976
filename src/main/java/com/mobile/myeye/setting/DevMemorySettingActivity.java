/*
 * Shows the storage totals of a device and its overwrite setting, and saves that setting back.
 * Disk information is registered as read-only and the normal system config as read-and-write
 * before GetConfig starts loading. Each load result reaches updateUI keyed by its config id, and
 * setValues copies the overwrite toggle into the system struct before it is written.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.view.View;

import com.lib.ECONFIG;
import com.lib.sdk.struct.SDK_CONFIG_NORMAL;
import com.lib.sdk.struct.SDK_DriverInformation;
import com.lib.sdk.struct.SDK_StorageDeviceInformationAll;
import com.mobile.jfeye.R;
import com.mobile.myeye.utils.MyUtils;

public class DevMemorySettingActivity extends DevConfigBase {
	private SDK_StorageDeviceInformationAll sdInfo = new SDK_StorageDeviceInformationAll();
	private SDK_CONFIG_NORMAL sdNormal = new SDK_CONFIG_NORMAL();
	private ConfigParam sdConfig;
	private ConfigParam sdNormalConfig;
	
	
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_memory_setting);
		SetTitle(R.string.Configure_Memory);
		
		sdConfig = new ConfigParam(ECONFIG.DISK_INFO, sdInfo);
		AddGetCfg(sdConfig);
		sdNormalConfig = new ConfigParam(ECONFIG.SYSNORMAL, sdNormal);
		AddGetAndSetCfg(sdNormalConfig);
		
		InitImageCheck(R.id.iv_dev_memory_is_cover);
		
		GetConfig();
		
		findViewById(R.id.iv_dev_video_setting_back_btn).setOnClickListener(this);
		findViewById(R.id.iv_dev_video_setting_save_btn).setOnClickListener(this);
		findViewById(R.id.iv_dev_memory_is_cover).setOnClickListener(this);
	}

	@Override
	public void updateUI(int id, boolean isSuccess) {
		if(id == ECONFIG.DISK_INFO){
			if(isSuccess){
				int pnumbers = 0;
				// The disk count reported by the device is capped by the array length, so the loop
				// below never indexes past it: a count of 3 with 2 entries gives 2.
				if(sdInfo.st_1_vStorageDeviceInfoAll.length >= sdInfo.st_0_iDiskNumber){
					pnumbers = sdInfo.st_0_iDiskNumber;
				} else {
					pnumbers = sdInfo.st_1_vStorageDeviceInfoAll.length;
				}
				int totalMB = 0;
				int remainMB = 0;
				// Sizes are summed in MB over every partition of each counted disk, so partitions
				// of 1000 and 500 MB give a total of 1500.
				for(int i = 0; i < pnumbers; i++){
					for(SDK_DriverInformation di:sdInfo.st_1_vStorageDeviceInfoAll[i].st_2_diPartitions){
						totalMB += di.st_03_uiTotalSpace;
						remainMB += di.st_04_uiRemainSpace;
					}
				}
				SetValue(R.id.tv_dev_memory_total, MyUtils.getFileSizeByMB(totalMB));
				SetValue(R.id.tv_dev_memory_remain, MyUtils.getFileSizeByMB(remainMB));
			}
		} else if(id == ECONFIG.SYSNORMAL){
			if(isSuccess){
				SetValue(R.id.iv_dev_memory_is_cover, sdNormal.st_02_iOverWrite);
			} else {
				// 获取失败后处理
				findViewById(R.id.rl_dev_memory_is_cover).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int setValues() {
		// Returns 0 with no check, unlike DevModifyPwd, which returns -1 after showing an error
		// dialog.
		sdNormal.st_02_iOverWrite = GetIntValue(R.id.iv_dev_memory_is_cover);
		return 0;
	}

}
