/*
 * A mutable record that DataCenter.UpdateDeviceInfo fills; info starts as an empty struct.
 */
package com.mobile.myeye;

import com.lib.sdk.struct.H264_DVR_DEVICEINFO;

/**
 * What a device reported at login (DevGetAttr): its attributes and how it is reached (0 P2P,
 * 1 transmit, 2 direct).
 */
public class DeviceInfo {
	public H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
	public int nNetConnnectType;
}
