/*
 * Opens one SQLite database for the entity classes, which all reach it through db(); onCreate
 * builds its four tables the first time the file is opened.
 */
package com.mobile.myeye.entity;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mobile.myeye.MyEyeApplication;

/** The app's own database: saved logins, favourites and devices set up over WiFi. */
class DbHelper extends SQLiteOpenHelper {
	private static DbHelper instance;
	private final MyEyeApplication app = MyEyeApplication.getInstance();

	private DbHelper() {
		super(MyEyeApplication.getInstance(), "myeye.db", null, 1);
	}

	/** The database of the running application. */
	static synchronized SQLiteDatabase db() {
		// A new helper is built when the application object has changed since the last one was
		// made, so the database never stays bound to an old application context.
		if (instance == null || instance.app != MyEyeApplication.getInstance()) {
			instance = new DbHelper();
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// username is the primary key, which lets User.save replace an existing row instead of
		// adding a second one.
		db.execSQL("CREATE TABLE user (username TEXT PRIMARY KEY, password TEXT)");
		db.execSQL("CREATE TABLE favori (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE favorite_info (id INTEGER PRIMARY KEY AUTOINCREMENT, favori_id INTEGER, sn TEXT, pass INTEGER)");
		db.execSQL("CREATE TABLE wifi_device (id INTEGER PRIMARY KEY AUTOINCREMENT, sn TEXT, ssid TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
