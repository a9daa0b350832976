/*
 * Reads and writes the favori table and, through favoriteInfos, the favorite_info rows whose
 * favori_id equals a group's id. The id stays 0 until save or a find fills it.
 */
package com.mobile.myeye.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** A saved group of channels from any devices, played together in one window grid. */
public class Favori {
	public long id;
	public String name;

	public Favori(String name) {
		this.name = name;
	}

	public static Favori findById(long id) {
		return find("id", String.valueOf(id));
	}

	/** The group of that name, or null. */
	public static Favori findByName(String name) {
		return find("name", name);
	}

	/** The group whose column holds the value, or null. */
	private static Favori find(String column, String value) {
		// column only ever receives the fixed names id or name from the two finders, and the value
		// is bound as a parameter; when several rows match, the first is returned.
		Cursor c = DbHelper.db().rawQuery("SELECT id, name FROM favori WHERE " + column + " = ?",
				new String[] { value });
		Favori f = null;
		if (c.moveToFirst()) {
			f = new Favori(c.getString(1));
			f.id = c.getLong(0);
		}
		c.close();
		return f;
	}

	/** Every group as _id, name and n (its channel count), in the order they were made. */
	public static Cursor findAll() {
		// The LEFT JOIN keeps groups without channels, giving them an n of 0; the id is aliased
		// _id for cursor adapters, and the caller must close the cursor.
		return DbHelper.db().rawQuery("SELECT f.id AS _id, f.name, COUNT(i.id) AS n FROM favori f"
				+ " LEFT JOIN favorite_info i ON i.favori_id = f.id GROUP BY f.id ORDER BY f.id", null);
	}

	/** The group's channels in the order they were added. */
	public List<FavoriteInfo> favoriteInfos() {
		List<FavoriteInfo> list = new ArrayList<FavoriteInfo>();
		Cursor c = DbHelper.db().rawQuery("SELECT sn, pass FROM favorite_info WHERE favori_id = ? ORDER BY id",
				new String[] { String.valueOf(id) });
		while (c.moveToNext()) {
			// Each channel gets this group's id, not a value read from the row.
			list.add(new FavoriteInfo(id, c.getString(0), c.getInt(1)));
		}
		c.close();
		return list;
	}

	/** Stores a new group and sets its id. */
	public void save() {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		// insert returns -1 when the row can't be stored, and id then holds -1.
		id = DbHelper.db().insert("favori", null, cv);
	}
}
