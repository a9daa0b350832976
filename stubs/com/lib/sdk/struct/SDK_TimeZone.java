// Stand-in for the SDK's time zone config (SDK_TimeZone).
package com.lib.sdk.struct;

public class SDK_TimeZone {
	public int st_0_minuteswest;
	public int st_1_FistTimeSet;
}
