/*
 * Creates the SQLite file with its three tables on first open and hands every caller the same
 * helper instance.
 */
package com.torrotor.hr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one local database: diaries, reminders and family members. One helper is shared by
 * every DB class, so worker threads and the UI thread use the same connection.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "homerule.db";
	/**
	 * SQLiteOpenHelper runs onCreate only when the file does not exist yet, so edits to the CREATE
	 * statements reach existing installs only through a higher DB_VERSION and onUpgrade.
	 */
	private static final int DB_VERSION = 1;
	public static final String TABLE_DIARY = "diary";
	public static final String TABLE_TIP = "tip";
	public static final String TABLE_MEMBER = "family_member";
	private static DBHelper instance;

	/**
	 * synchronized so that two threads calling this for the first time at once still get a single
	 * instance. The application context is kept so that no Activity is held for the life of the
	 * process.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps the ids of removed rows from being reused, so a local id stays tied
		// to one note. The tip table below uses the same scheme.
		db.execSQL("CREATE TABLE " + TABLE_DIARY + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " server_key_id INTEGER DEFAULT 0, diary_date TEXT, family_id TEXT, content TEXT,"
				+ " client_status INTEGER DEFAULT 0, img_ids TEXT, audio_id TEXT,"
				+ " visible_flag INTEGER DEFAULT 0, owner_flag INTEGER DEFAULT 0, add_user_id TEXT,"
				+ " add_time TEXT, modify_user_ids TEXT, update_time TEXT, client_update_time TEXT,"
				+ " deleted TEXT, nick_name TEXT, msg_status INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE " + TABLE_TIP + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " server_key_id INTEGER DEFAULT 0, family_id TEXT, visible_flag INTEGER DEFAULT 0,"
				+ " title TEXT, remind_date TEXT, ahead_time TEXT, remind_times INTEGER DEFAULT 0,"
				+ " remind_type INTEGER DEFAULT 0, isEnable INTEGER DEFAULT 0, status INTEGER DEFAULT 0,"
				+ " add_user_id TEXT, add_time TEXT, modify_user_ids TEXT, update_time TEXT,"
				+ " client_update_time TEXT, deleted TEXT, last_time TEXT, owner_flag INTEGER DEFAULT 0,"
				+ " nick_name TEXT, remind_quarter INTEGER DEFAULT 0, client_status INTEGER DEFAULT 0)");
		// This table has no primary key: id is copied from FamilyMemberInfo as it is, and readers
		// order by rowid to get insertion order.
		db.execSQL("CREATE TABLE " + TABLE_MEMBER + " (id INTEGER, user_id TEXT, family_id INTEGER,"
				+ " type TEXT, nick_name TEXT, display_name TEXT, display_img_id TEXT, seize_tel TEXT,"
				+ " login_name TEXT, add_user_id TEXT, actor INTEGER DEFAULT 0, user_index INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
