/*
 * Stores and removes wifi_device rows. A serial may have several rows, one per save, and findBySN
 * returns them with their ids so each can be deleted.
 */
package com.mobile.myeye.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** A device put on a WiFi network (ssid) by quick config; its records go when the device is deleted. */
public class WiFiDevice {
	public long id;
	public String sn;
	public String ssid;

	public WiFiDevice(String sn, String ssid) {
		this.sn = sn;
		this.ssid = ssid;
	}

	public static List<WiFiDevice> findBySN(String sn) {
		List<WiFiDevice> list = new ArrayList<WiFiDevice>();
		Cursor c = DbHelper.db().rawQuery("SELECT id, ssid FROM wifi_device WHERE sn = ?", new String[] { sn });
		while (c.moveToNext()) {
			WiFiDevice d = new WiFiDevice(sn, c.getString(1));
			// The id is kept so delete removes exactly this row.
			d.id = c.getLong(0);
			list.add(d);
		}
		c.close();
		return list;
	}

	public void save() {
		ContentValues cv = new ContentValues();
		cv.put("sn", sn);
		cv.put("ssid", ssid);
		id = DbHelper.db().insert("wifi_device", null, cv);
	}

	public void delete() {
		// Before save or findBySN the id is 0, which matches no AUTOINCREMENT row, so nothing is
		// deleted.
		DbHelper.db().delete("wifi_device", "id = ?", new String[] { String.valueOf(id) });
	}
}
