// Stand-in for the vendor SDK's config numbers (com.lib.ECONFIG). The values are the stand-in's
// own; the world file names a device's configs by these names.
package com.lib;

public class ECONFIG {
	public static final int SYSNORMAL = 1;
	public static final int SYSENCODE_SIMPLIIFY = 2;
	public static final int RECORD = 3;
	public static final int CFG_EXT_RECORD = 4;
	public static final int CFG_CLOUD_STORAGE = 5;
	public static final int MOTION = 6;
	public static final int SHELTER = 7;
	public static final int VIDEO_LOSS = 8;
	public static final int CAMERA = 9;
	public static final int DISK_INFO = 10;
	public static final int SYS_TIME = 11;
	public static final int CFG_TIME_ZONE = 12;
	public static final int MODIFY_PSW = 13;
	public static final int ABILTY_ENCODE = 14;
	public static final int ABILITY_SUPPORT_EXTSTREAM = 15;
}
