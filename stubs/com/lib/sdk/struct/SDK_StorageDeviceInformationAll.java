// Stand-in for the SDK's storage info (SDK_StorageDeviceInformationAll).
package com.lib.sdk.struct;

public class SDK_StorageDeviceInformationAll {
	public int st_0_iDiskNumber;
	public SDK_STORAGEDISK[] st_1_vStorageDeviceInfoAll = new SDK_STORAGEDISK[4];

	{
		com.basic.G.Sizeof(this); // fills the struct arrays
	}
}
