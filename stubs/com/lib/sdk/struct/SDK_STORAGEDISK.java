// Stand-in for the SDK's disk info (SDK_STORAGEDISK).
package com.lib.sdk.struct;

public class SDK_STORAGEDISK {
	public int st_0_iPhysicalNo;
	public int st_1_iPartNumber;
	public SDK_DriverInformation[] st_2_diPartitions = new SDK_DriverInformation[4];

	{
		com.basic.G.Sizeof(this); // fills the struct arrays
	}
}
