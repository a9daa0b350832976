// Stand-in for the SDK's per-channel encode config (SDK_CONFIG_ENCODE_SIMPLIIFY).
package com.lib.sdk.struct;

public class SDK_CONFIG_ENCODE_SIMPLIIFY {
	public SDK_MEDIA_FORMAT st_0_dstMainFmt = new SDK_MEDIA_FORMAT();
	public SDK_MEDIA_FORMAT st_1_dstExtraFmt = new SDK_MEDIA_FORMAT();
}
