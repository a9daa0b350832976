// Stand-in for the SDK's app update notice (APPUpdate); PicUpdate entries follow it.
package com.lib.sdk.struct;

public class APPUpdate {
	public byte[] st_0_sVersion = new byte[64];
	public byte[] st_1_sDate = new byte[32];
	public byte[] st_2_sUrl = new byte[256];
}
