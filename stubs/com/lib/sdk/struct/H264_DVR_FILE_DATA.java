// Stand-in for the SDK's record file entry (H264_DVR_FILE_DATA); size in KB. downloadType, isChecked and currentPos are the app's own.
package com.lib.sdk.struct;

public class H264_DVR_FILE_DATA implements java.io.Serializable {
	public int st_0_ch;
	public int st_1_size;
	public byte[] st_2_sFileName = new byte[108];
	public SDK_SYSTEM_TIME st_3_beginTime = new SDK_SYSTEM_TIME();
	public SDK_SYSTEM_TIME st_4_endTime = new SDK_SYSTEM_TIME();

	public int downloadType;
	public boolean isChecked;
	public double currentPos;
}
