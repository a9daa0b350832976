// Stand-in for the SDK's picture update entry (PicUpdate).
package com.lib.sdk.struct;

public class PicUpdate {
	public byte[] st_0_sName = new byte[64];
	public byte[] st_1_sUrl = new byte[256];
}
