// Stand-in for the SDK's one-channel record map (SDK_SearchByTimeInfo): byte i holds minute 2i in its low and 2i+1 in its high nibble, 0 none, else the record type (1 normal, 2 alarm).
package com.lib.sdk.struct;

public class SDK_SearchByTimeInfo {
	public int st_0_iChannel;
	public byte[] st_1_cRecordBitMap = new byte[720];
}
