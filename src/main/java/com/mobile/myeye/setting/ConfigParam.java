/*
 * Pairs a config id with the struct to fill and records whether the device's answer arrived.
 */
package com.mobile.myeye.setting;

import com.mobile.myeye.DataCenter;

/**
 * One device config a settings screen reads or writes: its ECONFIG id and the struct it fills,
 * for the device and channel being operated (chnnel -1: all channels at once).
 */
public class ConfigParam {
	public int id;
	public Object obj;
	/**
	 * devId and chnnel are copied from DataCenter when the object is built, so later changes there
	 * don't reach it.
	 */
	public String devId = DataCenter.Instance().strOptDevID;
	public int chnnel = DataCenter.Instance().nOptChannel;
	public int timeout = 5000;
	/** Set once the device's answer has filled obj. */
	public boolean bInitSuccess;

	public ConfigParam(int id, Object obj) {
		this.id = id;
		this.obj = obj;
	}
}
