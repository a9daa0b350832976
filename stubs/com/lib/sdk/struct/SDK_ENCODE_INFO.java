// Stand-in for the SDK's encode ability entry (SDK_ENCODE_INFO); uiResolution is a bit mask.
package com.lib.sdk.struct;

public class SDK_ENCODE_INFO {
	public boolean st_0_bEnable;
	public int st_1_iStreamType;
	public boolean st_2_bHaveAudio;
	public int st_3_uiCompression;
	public int st_4_uiMaxFps;
	public int st_5_uiResolution;
}
