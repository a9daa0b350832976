// Stand-in for the SDK's extra-stream ability (SDK_AbilityMask): 0 main only, 1 extra only, 2 both.
package com.lib.sdk.struct;

public class SDK_AbilityMask {
	public int st_00_AbilityPram;
	public int st_01_nMask;
}
