// Stand-in for the SDK's device attributes (H264_DVR_DEVICEINFO); st_23_status[0] caps the streams over a relay (0 = no cap).
package com.lib.sdk.struct;

public class H264_DVR_DEVICEINFO {
	public byte[] st_00_sSoftWareVersion = new byte[64];
	public byte[] st_01_sHardWareVersion = new byte[64];
	public byte[] st_02_sEncryptVersion = new byte[64];
	public SDK_SYSTEM_TIME st_03_tmBuildTime = new SDK_SYSTEM_TIME();
	public byte[] st_04_sSerialNumber = new byte[64];
	public int st_05_byChanNum;
	public int st_06_iVideoOutChannel;
	public int st_07_byAlarmInPortNum;
	public int st_08_byAlarmOutPortNum;
	public int st_09_iTalkInChannel;
	public int st_10_iTalkOutChannel;
	public int st_11_iExtraChannel;
	public int st_12_iAudioInChannel;
	public int st_13_iCombineSwitch;
	public int st_14_iDigChannel;
	public int st_15_uiDeviceRunTime;
	public int st_16_deviceTye;
	public byte[] st_17_sHardWare = new byte[64];
	public int[] st_23_status = new int[4];

	/** Analog plus digital channels. */
	public int GetChnCount() {
		return st_05_byChanNum + st_14_iDigChannel;
	}
}
