// Stand-in for the SDK's cloud record config (SDK_CloudRecordConfig).
package com.lib.sdk.struct;

public class SDK_CloudRecordConfig {
	public int st_0_Enable;
	public int st_1_StreamType;
	public int st_2_AlarmRecTypeMsk;
}
