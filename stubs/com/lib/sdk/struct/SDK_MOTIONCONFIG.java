// Stand-in for the SDK's motion detection config (SDK_MOTIONCONFIG).
package com.lib.sdk.struct;

public class SDK_MOTIONCONFIG {
	public boolean st_0_bEnable;
	public int[] st_1_mRegion = new int[18];
	public int st_2_iLevel;
	public boolean st_3_bRegionEnable;
	public SDK_EventHandler st_4_hEvent = new SDK_EventHandler();
}
