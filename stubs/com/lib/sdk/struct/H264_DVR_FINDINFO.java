// Stand-in for the SDK's record search / download-by-time request (H264_DVR_FINDINFO).
package com.lib.sdk.struct;

public class H264_DVR_FINDINFO implements java.io.Serializable {
	public int st_0_nChannelN0;
	public int st_1_nFileType;
	public H264_DVR_TIME st_2_startTime = new H264_DVR_TIME();
	public H264_DVR_TIME st_3_endTime = new H264_DVR_TIME();
	public byte[] st_4_szFileName = new byte[32];
}
