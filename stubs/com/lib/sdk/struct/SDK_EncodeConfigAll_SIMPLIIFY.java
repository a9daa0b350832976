// Stand-in for the SDK's encode config of every channel (SDK_EncodeConfigAll_SIMPLIIFY).
package com.lib.sdk.struct;

public class SDK_EncodeConfigAll_SIMPLIIFY {
	public SDK_CONFIG_ENCODE_SIMPLIIFY[] st_0_vEncodeConfigAll = new SDK_CONFIG_ENCODE_SIMPLIIFY[32];

	{
		com.basic.G.Sizeof(this); // fills the struct arrays
	}
}
