// Stand-in for the SDK's disk partition info (SDK_DriverInformation); spaces in MB.
package com.lib.sdk.struct;

public class SDK_DriverInformation {
	public int st_00_iDriverType;
	public boolean st_01_bIsCurrent;
	public int st_02_iStatus;
	public int st_03_uiTotalSpace;
	public int st_04_uiRemainSpace;
}
