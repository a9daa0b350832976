// Stand-in for the SDK's encode ability (CONFIG_EncodeAbility), per channel; resolutions as bit masks.
package com.lib.sdk.struct;

public class CONFIG_EncodeAbility {
	public int st_0_iVideoEncodeMask;
	public int st_1_iStreamCap;
	public int[] st_2_nMaxPowerPerChannel = new int[32];
	public int[] st_3_ImageSizePerChannel = new int[32];
	public int[] st_4_ExImageSizePerChannel = new int[32];
	public SDK_ENCODE_INFO[] st_5_vEncodeInfo = new SDK_ENCODE_INFO[32];
	public SDK_ENCODE_INFO[] st_6_vCombEncInfo = new SDK_ENCODE_INFO[32];
	public int st_7_iMaxBps;
	public int[][] st_8_ExImageSizePerChannelEx = new int[32][20];

	{
		com.basic.G.Sizeof(this); // fills the struct arrays
	}
}
