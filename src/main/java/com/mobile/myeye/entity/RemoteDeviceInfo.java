/*
 * Immutable pair of a module's id and display name, both set once by the constructor.
 */
package com.mobile.myeye.entity;

/** A wireless module (door sensor, remote, ...) paired with a device. */
public class RemoteDeviceInfo {
	private final String mDevId;
	private final String devName;

	public RemoteDeviceInfo(String devId, String devName) {
		this.mDevId = devId;
		this.devName = devName;
	}

	public String getmDevId() {
		return mDevId;
	}

	public String getDevName() {
		return devName;
	}
}
