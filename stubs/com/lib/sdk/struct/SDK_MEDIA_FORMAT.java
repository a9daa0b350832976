// Stand-in for the SDK's stream format (SDK_MEDIA_FORMAT).
package com.lib.sdk.struct;

public class SDK_MEDIA_FORMAT {
	public SDK_VIDEO_FORMAT st_0_vfFormat = new SDK_VIDEO_FORMAT();
	public int st_1_afFormat;
	public byte st_2_bVideoEnable;
	public byte st_3_bAudioEnable;
}
