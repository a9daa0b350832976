// Stand-in for the SDK's search-by-time result (SDK_SearchByTimeResult).
package com.lib.sdk.struct;

public class SDK_SearchByTimeResult {
	public int st_0_nInfoNum;
	public SDK_SearchByTimeInfo[] st_1_ByTimeInfo = new SDK_SearchByTimeInfo[16];

	{
		com.basic.G.Sizeof(this); // fills the struct arrays
	}
}
