// Stand-in for the SDK's record config (SDK_RECORDCONFIG).
package com.lib.sdk.struct;

public class SDK_RECORDCONFIG {
	public int st_0_iPreRecord;
	public boolean st_1_bRedundancy;
	public boolean st_2_bSnapShot;
	public int st_3_iReserved;
	public int st_4_iPacketLength;
	public int st_5_iRecordMode;
	public int[] st_6_typeMask = new int[7];
}
