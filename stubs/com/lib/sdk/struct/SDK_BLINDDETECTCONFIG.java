// Stand-in for the SDK's camera blind detection config (SDK_BLINDDETECTCONFIG).
package com.lib.sdk.struct;

public class SDK_BLINDDETECTCONFIG {
	public boolean st_0_bEnable;
	public int st_1_iLevel;
	public int st_2_iReserved;
	public SDK_EventHandler st_3_hEvent = new SDK_EventHandler();
}
