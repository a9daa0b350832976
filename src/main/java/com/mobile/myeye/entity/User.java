/*
 * Keeps saved logins in the user table: save writes a row keyed by username, findByUserName reads
 * one back, and allUsernames feeds name suggestions by prefix.
 */
package com.mobile.myeye.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** An account that logged in on this phone, with its password, offered again at login. */
public class User {
	public String username;
	public String password;

	public User(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/** The saved names that start with prefix. */
	public static List<String> allUsernames(String prefix) {
		List<String> names = new ArrayList<String>();
		// The prefix is bound twice because length(?) sets how many leading characters are
		// compared: "ab" matches "ab" and "abc" but not "xab".
		Cursor c = DbHelper.db().rawQuery("SELECT username FROM user WHERE substr(username, 1, length(?)) = ? ORDER BY username",
				new String[] { prefix, prefix });
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}

	public static User findByUserName(String username) {
		Cursor c = DbHelper.db().rawQuery("SELECT username, password FROM user WHERE username = ?",
				new String[] { username });
		// null when no row has that name.
		User u = c.moveToFirst() ? new User(c.getString(0), c.getString(1)) : null;
		c.close();
		return u;
	}

	/** Adds the account or replaces its password. */
	public void save() {
		ContentValues cv = new ContentValues();
		cv.put("username", username);
		cv.put("password", password);
		DbHelper.db().insertWithOnConflict("user", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
