/*
 * Keeps one shared set of app state, reached through Instance(): the account's device list, a
 * login record per device id and the vector of pushable devices. UpdateData refills the list from
 * SDK bytes or from an array. GetDevInfo creates a login record on first use, so UpdateDeviceInfo
 * always has one to write into. strOptDevID and nOptChannel name the device and channel the next
 * screen works on, and GetDevInfo() with no argument reads the record for strOptDevID.
 */
package com.mobile.myeye;

import com.basic.G;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.myeye.entity.PushDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The account's device list and the device and channel being operated, shared by every screen.
 * The list object never changes: screens keep it, and UpdateData refills it in place.
 */
public class DataCenter {
	/**
	 * Created when the class loads, so Instance() never returns null.
	 */
	private static final DataCenter instance = new DataCenter();

	/** The id (serial or ip:port) of the device being operated. */
	public String strOptDevID = "";
	public int nOptChannel;
	/** 1 cloud account, 2 local list, 3 direct to a device hotspot. */
	public int mLoginSType;

	private final List<SDBDeviceInfo> devList = new ArrayList<SDBDeviceInfo>();
	private final Map<String, DeviceInfo> devInfos = new HashMap<String, DeviceInfo>();
	private final Vector<PushDeviceInfo> pushVector = new Vector<PushDeviceInfo>();

	public static DataCenter Instance() {
		return instance;
	}

	public int getmLoginSType() {
		return mLoginSType;
	}

	public void setmLoginSType(int type) {
		mLoginSType = type;
	}

	public List<SDBDeviceInfo> GetDevList() {
		return devList;
	}

	/** Refills the list from the SDK's SDBDeviceInfo array (message 5000). */
	public List<SDBDeviceInfo> UpdateData(byte[] pData) {
		// The record size comes from a fresh struct, and a trailing partial record is dropped:
		// bytes worth 2.5 records give a count of 2. Null data gives 0, which clears the list.
		int size = G.Sizeof(new SDBDeviceInfo());
		int count = pData == null ? 0 : pData.length / size;
		SDBDeviceInfo[] infos = new SDBDeviceInfo[count];
		for (int i = 0; i < count; i++) {
			infos[i] = new SDBDeviceInfo();
		}
		// The bytes are decoded only when there is at least one record to fill.
		if (count > 0) {
			G.BytesToObj(infos, pData);
		}
		return UpdateData(infos, count);
	}

	/**
	 * The list is cleared before adding, so it holds only the new entries. The infos.length guard
	 * means a count larger than the array copies only the entries that exist.
	 */
	public List<SDBDeviceInfo> UpdateData(SDBDeviceInfo[] infos, int count) {
		devList.clear();
		for (int i = 0; i < count && i < infos.length; i++) {
			devList.add(infos[i]);
		}
		return devList;
	}

	public SDBDeviceInfo getCurrentSDBDeviceInfo(int position) {
		return position >= 0 && position < devList.size() ? devList.get(position) : null;
	}

	/** The list's entry with that id, or null. */
	public SDBDeviceInfo GetDBDeviceInfo(String devId) {
		for (SDBDeviceInfo info : devList) {
			// Compares the id text taken from st_0_Devmac; if ids repeat, the first match wins.
			if (G.ToString(info.st_0_Devmac).equals(devId)) {
				return info;
			}
		}
		return null;
	}

	public SDK_ChannelNameConfigAll ChannelNameConfigAll(byte[] pData) {
		SDK_ChannelNameConfigAll channel = new SDK_ChannelNameConfigAll();
		G.BytesToObj(channel, pData);
		return channel;
	}

	public void UpdateDeviceInfo(String devId, H264_DVR_DEVICEINFO info, int nNetConnnectType) {
		// Goes through GetDevInfo, so an id not seen before gets a new record instead of failing.
		DeviceInfo dev = GetDevInfo(devId);
		dev.info = info;
		dev.nNetConnnectType = nNetConnnectType;
	}

	/** The device's login record; an empty one until its attributes arrive. */
	public DeviceInfo GetDevInfo(String devId) {
		DeviceInfo dev = devInfos.get(devId);
		if (dev == null) {
			dev = new DeviceInfo();
			devInfos.put(devId, dev);
		}
		return dev;
	}

	public DeviceInfo GetDevInfo() {
		return GetDevInfo(strOptDevID);
	}

	/** The devices that can be bound for alarm push; PushService rebuilds it in place. */
	public Vector<PushDeviceInfo> getPushVector() {
		return pushVector;
	}
}
