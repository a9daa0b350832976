// Stand-in for the SDK's record time struct (H264_DVR_TIME); toString gives "yyyy-MM-dd HH:mm:ss".
package com.lib.sdk.struct;

public class H264_DVR_TIME implements java.io.Serializable {
	public int st_0_dwYear;
	public int st_1_dwMonth;
	public int st_2_dwDay;
	public int st_3_dwHour;
	public int st_4_dwMinute;
	public int st_5_dwSecond;

	@Override
	public String toString() {
		return String.format(java.util.Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", st_0_dwYear, st_1_dwMonth, st_2_dwDay, st_3_dwHour, st_4_dwMinute, st_5_dwSecond);
	}
}
