// Stand-in for the SDK's general system config (SDK_CONFIG_NORMAL).
package com.lib.sdk.struct;

public class SDK_CONFIG_NORMAL {
	public SDK_SYSTEM_TIME st_00_sysTime = new SDK_SYSTEM_TIME();
	public int st_01_iLocalNo;
	public int st_02_iOverWrite;
	public int st_03_cIranCalendarEnable;
	public byte[] st_04_sMachineName = new byte[64];
	public int st_05_iVideoStartOutPut;
	public int st_06_iAutoLogout;
	public int st_07_iLanguage;
	public int st_08_iVideoFormat;
	public int st_09_iDateFormat;
	public int st_10_iTimeFormat;
}
