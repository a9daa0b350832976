// Stand-in for the SDK's alarm linkage (SDK_EventHandler); dw* are channel bit masks.
package com.lib.sdk.struct;

public class SDK_EventHandler {
	public int st_00_dwRecord;
	public int st_01_iRecordLatch;
	public int st_03_dwSnapShot;
	public boolean st_10_bRecordEn;
	public boolean st_12_bSnapEn;
	public boolean st_17_bMessage;
}
