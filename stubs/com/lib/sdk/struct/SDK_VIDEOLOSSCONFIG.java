// Stand-in for the SDK's video loss config (SDK_VIDEOLOSSCONFIG).
package com.lib.sdk.struct;

public class SDK_VIDEOLOSSCONFIG {
	public boolean st_0_bEnable;
	public SDK_EventHandler st_1_hEvent = new SDK_EventHandler();
}
