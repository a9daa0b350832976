// Stand-in for the SDK's camera image config (SDK_CameraParam).
package com.lib.sdk.struct;

public class SDK_CameraParam {
	public int st_00_WhiteBalance;
	public int st_01_DayNightColor;
	public int st_02_ElecLevel;
	public int st_03_ApertureMode;
	public int st_04_BLCMode;
	public int st_05_ExposureLevel;
	public int st_06_GainLevel;
	public int st_07_PictureFlip;
	public int st_08_PictureMirror;
	public int st_09_RejectFlicker;
	public int st_10_EsShutter;
}
