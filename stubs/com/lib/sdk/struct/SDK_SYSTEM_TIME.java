// Stand-in for the SDK's system time struct (SDK_SYSTEM_TIME); toString gives "yyyy-MM-dd HH:mm:ss".
package com.lib.sdk.struct;

public class SDK_SYSTEM_TIME implements java.io.Serializable {
	public int st_0_year;
	public int st_1_month;
	public int st_2_day;
	public int st_3_wday;
	public int st_4_hour;
	public int st_5_minute;
	public int st_6_second;
	public int st_7_isdst;

	@Override
	public String toString() {
		return String.format(java.util.Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", st_0_year, st_1_month, st_2_day, st_4_hour, st_5_minute, st_6_second);
	}
}
