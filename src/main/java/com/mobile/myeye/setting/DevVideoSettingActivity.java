/*
 * Edits the recording settings of a device for its main and sub streams, and its cloud recording
 * mode. Four configs are registered: the extra-stream ability (read only), the main and sub record
 * configs, and the cloud config for the selected channel. The ability result fills the recording
 * spinner with main only, sub only, or both. The spinner sets StreamType, which picks the struct
 * that slider moves write into. setValues marks one stream as recording and maps the cloud spinner
 * onto the cloud struct.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.lib.ECONFIG;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_AbilityMask;
import com.lib.sdk.struct.SDK_CloudRecordConfig;
import com.lib.sdk.struct.SDK_RECORDCONFIG;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;

/**
 * 录像设置
 */
public class DevVideoSettingActivity extends DevConfigBase implements View.OnTouchListener, AdapterView.OnItemSelectedListener{

	/**支持主子码流*/
	SDK_AbilityMask abilityCfg = new SDK_AbilityMask();
	ConfigParam abilityCfgParam;
	/**主码流录像配置*/
	SDK_RECORDCONFIG mainCfg = new SDK_RECORDCONFIG();
	ConfigParam mainCfgParam;
	/**子码流录像配置*/
	SDK_RECORDCONFIG subCfg = new SDK_RECORDCONFIG();
	ConfigParam subCfgParam;
	/**云录像配置*/
	SDK_CloudRecordConfig cloud = new SDK_CloudRecordConfig();
	ConfigParam cloudConfig;
	
	/**
	 * Starts at 0, MainStream, so slider moves made before any selection write to the main struct.
	 */
	private int StreamType;
	private final int MainStream = 0;
	private final int SubStream = 1;
	
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_video_setting);
		SetTitle(R.string.Configure_Video);
		
		abilityCfgParam = new ConfigParam(ECONFIG.ABILITY_SUPPORT_EXTSTREAM, abilityCfg);
		AddGetCfg(abilityCfgParam);
		
		mainCfgParam = new ConfigParam(ECONFIG.RECORD, mainCfg);
		AddGetAndSetCfg(mainCfgParam);
		subCfgParam = new ConfigParam(ECONFIG.CFG_EXT_RECORD, subCfg);
		AddGetAndSetCfg(subCfgParam);

		cloudConfig = new ConfigParam(ECONFIG.CFG_CLOUD_STORAGE, cloud);
		// Only the cloud config is given the selected channel here.
		cloudConfig.chnnel = DataCenter.Instance().nOptChannel;
		AddGetAndSetCfg(cloudConfig);
		
		// Cloud spinner positions 0 to 4 match the cases in setCloudValue and getCloudValue.
		InitSpinnerText(R.id.sp_dev_video_setting_clouding, new int[]{
				R.string.Not_save,
				R.string.Alarm_time_main,
				R.string.Alarm_time_sub,
				R.string.Main_stream,
				R.string.Sub_stream,
		}, null);

		// Its entries are set later in updateUI, once the ability result is known.
		Spinner sp = (Spinner) findViewById(R.id.sp_dev_video_setting_recording);
		sp.setOnItemSelectedListener(this);
		
		GetConfig();
	}


	@Override
	public boolean onTouch(View v, MotionEvent me) {
		// Reads the view id without using it and returns false, so touches are never consumed.
		if (me.getAction() == MotionEvent.ACTION_DOWN){
			v.getId();
		}
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("onItemSelected--->" + position);
		switch(parent.getId()){
		case R.id.sp_dev_video_setting_recording:
			// Switching stream reloads bars and labels from that stream's struct. StreamType then
			// decides which struct later slider moves write to. With ability 1 the one entry, at
			// position 0, is the sub stream.
			switch(abilityCfg.st_00_AbilityPram == 1 ? position + 1 : position){
			case 0: // 主流
				StreamType = MainStream;
				SetValue(R.id.st_0_iPreRecord, mainCfg.st_0_iPreRecord);
				SetValue(R.id.st_4_iPacketLength, mainCfg.st_4_iPacketLength);
				// A value of 0 or 1 takes the singular unit and any other value the plural: 5
				// shows 5 followed by the Seconds string.
				SetValue(R.id.st_0_iPreRecord_tv, 
						(mainCfg.st_0_iPreRecord == 0 || mainCfg.st_0_iPreRecord == 1) ? 
						mainCfg.st_0_iPreRecord + getString(R.string.Second) : mainCfg.st_0_iPreRecord + getString(R.string.Seconds));
				SetValue(R.id.st_4_iPacketLength_tv,  
						(mainCfg.st_4_iPacketLength == 0 || mainCfg.st_4_iPacketLength == 1) ? 
						mainCfg.st_4_iPacketLength + getString(R.string.Minite) : mainCfg.st_4_iPacketLength + getString(R.string.Minites));
				break;
			case 1: // 子流
				// Position 1 is reached only when both streams are listed or, with ability 1,
				// through the shifted index.
				StreamType = SubStream;
				SetValue(R.id.st_0_iPreRecord, subCfg.st_0_iPreRecord
						);
				SetValue(R.id.st_4_iPacketLength, subCfg.st_4_iPacketLength);
				SetValue(R.id.st_0_iPreRecord_tv,  
						(subCfg.st_0_iPreRecord == 0 || subCfg.st_0_iPreRecord == 1) ? 
						subCfg.st_0_iPreRecord + getString(R.string.Second) : subCfg.st_0_iPreRecord + getString(R.string.Seconds));
				SetValue(R.id.st_4_iPacketLength_tv, 
						(subCfg.st_4_iPacketLength == 0 || subCfg.st_4_iPacketLength == 1) ? 
						subCfg.st_4_iPacketLength + getString(R.string.Minite) : subCfg.st_4_iPacketLength + getString(R.string.Minites));
				break;
			}
			break;
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int id = seekBar.getId();
		// The label follows the progress of the bar, and the value read back from the bar goes
		// into the struct of the current stream.
		if (R.id.st_0_iPreRecord == id){
			SetValue(R.id.st_0_iPreRecord_tv, (progress == 0 || progress == 1) ? 
					progress + getString(R.string.Second) : progress + getString(R.string.Seconds));
			switch(StreamType){
			case MainStream:
				mainCfg.st_0_iPreRecord= GetIntValue(R.id.st_0_iPreRecord);
				break;
			case SubStream:
				subCfg.st_0_iPreRecord= GetIntValue(R.id.st_0_iPreRecord);
				break;
			}		
		}else if (R.id.st_4_iPacketLength == id){
			// Packet length has a floor of 1 minute: a drag to 0 is put back to 1, and the label
			// shows 1 in the singular.
			if(progress <= 0){
				progress = 1;
				seekBar.setProgress(progress);
			}
			switch(StreamType){
			case MainStream:
				mainCfg.st_4_iPacketLength= GetIntValue(R.id.st_4_iPacketLength);			
				break;
			case SubStream:
				subCfg.st_4_iPacketLength= GetIntValue(R.id.st_4_iPacketLength);			
				break;
			}					
			SetValue(R.id.st_4_iPacketLength_tv, (progress == 0 || progress == 1) ? 
					progress + getString(R.string.Minite) : progress + getString(R.string.Minites));
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// Adds nothing to the base handling.
		return super.OnFunSDKResult(msg, ex);
	}
	
	private void setCloudValue(SDK_CloudRecordConfig cfg){
		if (cfg != null){
			// Enable 0 selects not saving; Enable 1 selects the all-day entries and Enable 2 the
			// alarm entries, each picking main at stream type 0 and sub otherwise. Any other
			// Enable leaves the spinner as it is.
			if (cfg.st_0_Enable == 0){
				SetValue(R.id.sp_dev_video_setting_clouding, 0);
			}else if (cfg.st_0_Enable == 1){
				if(cfg.st_1_StreamType == 0){
					SetValue(R.id.sp_dev_video_setting_clouding, 3);
				}else{
					SetValue(R.id.sp_dev_video_setting_clouding, 4);
				}
			}else if (cfg.st_0_Enable == 2){
				if(cfg.st_1_StreamType == 0){
					SetValue(R.id.sp_dev_video_setting_clouding, 1);
				}else{
					SetValue(R.id.sp_dev_video_setting_clouding, 2);
				}
			}
		}
	}
	private void getCloudValue(){
		// Inverse of setCloudValue: position 2 gives Enable 2 with stream type 1. Only the alarm
		// cases set the alarm mask, and position 0 leaves stream type and mask unchanged.
		switch(GetIntValue(R.id.sp_dev_video_setting_clouding)){
		case 0: // 不保存
			cloud.st_0_Enable = 0;
			break;
		case 1: // 报警录像
			cloud.st_0_Enable = 2;
			cloud.st_1_StreamType = 0;
			cloud.st_2_AlarmRecTypeMsk = 3;
			break;
		case 2:
			cloud.st_0_Enable = 2;
			cloud.st_1_StreamType = 1;
			cloud.st_2_AlarmRecTypeMsk = 3;
			break;
		case 3: // 主流全天录像
			cloud.st_0_Enable = 1;
			cloud.st_1_StreamType = 0;
			break;
		case 4: 
			cloud.st_0_Enable = 1;
			cloud.st_1_StreamType = 1;
			break;
		}
	}
	
	@Override
	public void updateUI(int nRetId, boolean bSuccess) {
		if (nRetId == ECONFIG.RECORD){
			if(bSuccess){
				System.out.println("subCfg--->Main" + mainCfg.st_0_iPreRecord + "," + mainCfg.st_4_iPacketLength);
				// Main values fill the bars because StreamType starts on the main stream.
				SetValue(R.id.st_0_iPreRecord, mainCfg.st_0_iPreRecord);
				SetValue(R.id.st_4_iPacketLength, mainCfg.st_4_iPacketLength);
				SetValue(R.id.st_0_iPreRecord_tv, 
						(mainCfg.st_0_iPreRecord == 0 || mainCfg.st_0_iPreRecord == 1) ? 
						mainCfg.st_0_iPreRecord + getString(R.string.Second) : mainCfg.st_0_iPreRecord + getString(R.string.Seconds));
				SetValue(R.id.st_4_iPacketLength_tv,  
						(mainCfg.st_4_iPacketLength == 0 || mainCfg.st_4_iPacketLength == 1) ? 
						mainCfg.st_4_iPacketLength + getString(R.string.Minite) : mainCfg.st_4_iPacketLength + getString(R.string.Minites));
			} else {
				// A config that failed to load is passed to removeSet, here and in the cloud and
				// sub-stream branches.
				removeSet(mainCfgParam);
			}
		}else if(nRetId == ECONFIG.CFG_CLOUD_STORAGE){
			if(bSuccess){ // 正常赋值
				setCloudValue(cloud);
			} else { // 初始化错误
				// The cloud row is hidden when its config cannot be read.
				findViewById(R.id.rl_dev_video_setting_clouding).setVisibility(View.GONE);
				removeSet(cloudConfig);
			}
		}else if(nRetId == ECONFIG.ABILITY_SUPPORT_EXTSTREAM){
			if(bSuccess){
				// Ability 0 lists main only, 1 sub only and 2 both; any other value leaves the
				// spinner untouched, and a failed read lists main only.
				if(abilityCfg.st_00_AbilityPram == 0){
					InitSpinnerText(R.id.sp_dev_video_setting_recording, new int[]{
							R.string.Main_stream,
					}, null);
				}else  if(abilityCfg.st_00_AbilityPram == 1){
					InitSpinnerText(R.id.sp_dev_video_setting_recording, new int[]{
							R.string.Sub_stream,
					}, null);
				}else if (abilityCfg.st_00_AbilityPram == 2){
					InitSpinnerText(R.id.sp_dev_video_setting_recording, new int[]{
							R.string.Main_stream,
							R.string.Sub_stream,
					}, null);
				}
			}else{
				InitSpinnerText(R.id.sp_dev_video_setting_recording, new int[]{
						R.string.Main_stream,
				}, null);
			}
		}else if(nRetId == ECONFIG.CFG_EXT_RECORD){
			if(bSuccess){
				System.out.println("subCfg--->" + subCfg.st_0_iPreRecord + ","
						+ subCfg.st_4_iPacketLength + "ability-->" + abilityCfg.st_00_AbilityPram);
				// A sub-stream record mode of 1 or more selects position 1. The selection callback
				// then loads the sub-stream values into the bars. With ability 1 the sub stream is
				// the one entry, already selected, so the callback is run for it here.
				if(abilityCfg.st_00_AbilityPram == 1){
					onItemSelected((Spinner) findViewById(R.id.sp_dev_video_setting_recording), null, 0, 0);
				}else if(subCfg.st_5_iRecordMode >= 1){
					SetValue(R.id.sp_dev_video_setting_recording, 1);
				}
			} else {
				removeSet(subCfgParam);
			}
		}
	}

	@Override
	public int setValues() {
		// With one stream, the mode is set on that stream and the bars are read again. With both,
		// the spinner picks which stream gets mode 1 and the other gets 0, and the bar values were
		// already written by onProgressChanged.
		if(abilityCfg.st_00_AbilityPram == 0){
			mainCfg.st_5_iRecordMode = 1;
			mainCfg.st_0_iPreRecord = GetIntValue(R.id.st_0_iPreRecord);
			mainCfg.st_4_iPacketLength = GetIntValue(R.id.st_4_iPacketLength);
		}else if(abilityCfg.st_00_AbilityPram == 1){
			subCfg.st_5_iRecordMode = 1;
			subCfg.st_0_iPreRecord = GetIntValue(R.id.st_0_iPreRecord);
			subCfg.st_4_iPacketLength = GetIntValue(R.id.st_4_iPacketLength);
		}else{
			if(GetIntValue(R.id.sp_dev_video_setting_recording) == 0){
				mainCfg.st_5_iRecordMode = 1;
				subCfg.st_5_iRecordMode = 0;
			}else{
				subCfg.st_5_iRecordMode = 1;
				mainCfg.st_5_iRecordMode = 0;
			}
		}
		// The cloud spinner choice is copied into the cloud struct last.
		getCloudValue();
		return 0;
	}
	
}
