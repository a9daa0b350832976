// Stand-in for the SDK's device alarm (SDK_ALARM_INFO); iEvent 4 motion, 5 video loss, 6 blind.
package com.lib.sdk.struct;

public class SDK_ALARM_INFO {
	public int st_0_nChannel;
	public int st_1_iEvent;
	public int st_2_iStatus;
	public SDK_SYSTEM_TIME st_3_SysTime = new SDK_SYSTEM_TIME();
}
