/*
 * Inserts one channel row under group favoriId; each save adds a new row, so saving the same
 * channel twice stores it twice.
 */
package com.mobile.myeye.entity;

import android.content.ContentValues;

/** One channel (pass) of device sn in a favourite group. */
public class FavoriteInfo {
	public long favoriId;
	public String sn;
	public int pass;

	public FavoriteInfo(long favoriId, String sn, int pass) {
		this.favoriId = favoriId;
		this.sn = sn;
		this.pass = pass;
	}

	public void save() {
		ContentValues cv = new ContentValues();
		cv.put("favori_id", favoriId);
		cv.put("sn", sn);
		cv.put("pass", pass);
		DbHelper.db().insert("favorite_info", null, cv);
	}
}
