package com.torrotor.hr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrotor.hr.model.Tip;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the reminders (table tip). Rows keep their local id; server_key_id links them to
 * the server's record, client_status tells what still has to be uploaded (Tip.CLIENT_STATUS_*).
 * Deleting only flags a row, so the deletion is still uploaded.
 */
public class TipDBImple {
	private static final String NOT_DELETED = "(deleted IS NULL OR deleted<>?)";
	private DBHelper helper;

	public TipDBImple(Context context) {
		helper = DBHelper.getInstance(context);
	}

	/**
	 * Inserts a new reminder and sets its local id; true on success.
	 */
	public boolean addTip(Tip tip) {
		// insert returns -1 on failure.
		long id = helper.getWritableDatabase().insert(DBHelper.TABLE_TIP, null, toValues(tip));
		if (id == -1) {
			return false;
		}
		tip.setId((int) id);
		return true;
	}

	/**
	 * Overwrites the row with the tip's local id; true when a row was changed.
	 */
	public boolean updateTip(Tip tip) {
		return helper.getWritableDatabase().update(DBHelper.TABLE_TIP, toValues(tip), "id=?",
				new String[] { String.valueOf(tip.getId()) }) > 0;
	}

	/**
	 * Flags the reminder deleted (client_status 3, deleted "1").
	 */
	public boolean deteleTip(Tip tip) {
		ContentValues values = new ContentValues();
		// The row is kept and only flagged, so getTipsUnPost still returns it for upload.
		values.put("client_status", Tip.CLIENT_STATUS_DELETE);
		values.put("deleted", "1");
		values.put("client_update_time", tip.getClient_update_time());
		return helper.getWritableDatabase().update(DBHelper.TABLE_TIP, values, "id=?",
				new String[] { String.valueOf(tip.getId()) }) > 0;
	}

	/**
	 * Stores a reminder from the server, matched by server_key_id, and sets its local id. A row
	 * with changes not yet uploaded is kept as it is.
	 */
	public void addOrUpdateTip(Tip tip) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT id, client_status FROM " + DBHelper.TABLE_TIP
				+ " WHERE server_key_id=?", new String[] { String.valueOf(tip.getServer_key_id()) });
		try {
			if (c.moveToFirst()) {
				// The local id is set even when the row is kept, so the caller refers to the
				// stored row.
				tip.setId(c.getInt(0));
				if (c.getInt(1) == Tip.CLIENT_STATUS_SERVER) {
					updateTip(tip);
				}
			} else {
				// A failed insert leaves id -1.
				tip.setId((int) db.insert(DBHelper.TABLE_TIP, null, toValues(tip)));
			}
		} finally {
			c.close();
		}
	}

	/**
	 * The days (yyyy-MM-dd) that have reminders.
	 */
	public List<String> getMarkList() {
		List<String> list = new ArrayList<String>();
		// DISTINCT with no ORDER BY, so the days come back in no set order.
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT DISTINCT remind_date FROM "
				+ DBHelper.TABLE_TIP + " WHERE " + NOT_DELETED + " AND remind_date IS NOT NULL", new String[] { "1" });
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public List<Tip> getTipsByDate(String date) {
		return query("SELECT * FROM " + DBHelper.TABLE_TIP + " WHERE " + NOT_DELETED
				+ " AND remind_date=? ORDER BY remind_quarter, id", "1", date);
	}

	public List<Tip> getTips() {
		return query("SELECT * FROM " + DBHelper.TABLE_TIP + " WHERE " + NOT_DELETED
				+ " ORDER BY remind_date DESC, remind_quarter, id", "1");
	}

	/**
	 * Reminders whose title holds text.
	 */
	public List<Tip> searchTip(String text) {
		return query("SELECT * FROM " + DBHelper.TABLE_TIP + " WHERE " + NOT_DELETED
				+ " AND title LIKE ? ORDER BY remind_date DESC, remind_quarter, id", "1", "%" + text + "%");
	}

	/**
	 * The row with this local id, or null.
	 */
	public Tip searchTip(int id) {
		// Deleted rows are included.
		List<Tip> list = query("SELECT * FROM " + DBHelper.TABLE_TIP + " WHERE id=?", String.valueOf(id));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Reminders with changes not yet on the server (client_status 1, 2 or 3).
	 */
	public List<Tip> getTipsUnPost() {
		// Flagged-deleted rows are included. Oldest local id comes first.
		return query("SELECT * FROM " + DBHelper.TABLE_TIP + " WHERE client_status<>? ORDER BY id",
				String.valueOf(Tip.CLIENT_STATUS_SERVER));
	}

	private List<Tip> query(String sql, String... args) {
		List<Tip> list = new ArrayList<Tip>();
		Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				Tip t = new Tip();
				t.setId(c.getInt(c.getColumnIndexOrThrow("id")));
				t.setServer_key_id(c.getInt(c.getColumnIndexOrThrow("server_key_id")));
				t.setFamily_id(c.getString(c.getColumnIndexOrThrow("family_id")));
				t.setVisible_flag(c.getInt(c.getColumnIndexOrThrow("visible_flag")));
				t.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
				t.setRemind_date(c.getString(c.getColumnIndexOrThrow("remind_date")));
				t.setAhead_time(c.getString(c.getColumnIndexOrThrow("ahead_time")));
				t.setRemind_times(c.getInt(c.getColumnIndexOrThrow("remind_times")));
				t.setRemind_type(c.getInt(c.getColumnIndexOrThrow("remind_type")));
				t.setIsEnable(c.getInt(c.getColumnIndexOrThrow("isEnable")));
				t.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
				t.setAdd_user_id(c.getString(c.getColumnIndexOrThrow("add_user_id")));
				t.setAdd_time(c.getString(c.getColumnIndexOrThrow("add_time")));
				t.setModify_user_ids(c.getString(c.getColumnIndexOrThrow("modify_user_ids")));
				t.setUpdate_time(c.getString(c.getColumnIndexOrThrow("update_time")));
				t.setClient_update_time(c.getString(c.getColumnIndexOrThrow("client_update_time")));
				t.setDeleted(c.getString(c.getColumnIndexOrThrow("deleted")));
				t.setLast_time(c.getString(c.getColumnIndexOrThrow("last_time")));
				t.setOwner_flag(c.getInt(c.getColumnIndexOrThrow("owner_flag")));
				t.setNick_name(c.getString(c.getColumnIndexOrThrow("nick_name")));
				t.setRemind_quarter(c.getInt(c.getColumnIndexOrThrow("remind_quarter")));
				t.setClient_status(c.getInt(c.getColumnIndexOrThrow("client_status")));
				list.add(t);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * id is not put here, so an insert gets a new AUTOINCREMENT id and an update never changes it.
	 */
	private ContentValues toValues(Tip t) {
		ContentValues v = new ContentValues();
		v.put("server_key_id", t.getServer_key_id());
		v.put("family_id", t.getFamily_id());
		v.put("visible_flag", t.getVisible_flag());
		v.put("title", t.getTitle());
		v.put("remind_date", t.getRemind_date());
		v.put("ahead_time", t.getAhead_time());
		v.put("remind_times", t.getRemind_times());
		v.put("remind_type", t.getRemind_type());
		v.put("isEnable", t.getIsEnable());
		v.put("status", t.getStatus());
		v.put("add_user_id", t.getAdd_user_id());
		v.put("add_time", t.getAdd_time());
		v.put("modify_user_ids", t.getModify_user_ids());
		v.put("update_time", t.getUpdate_time());
		v.put("client_update_time", t.getClient_update_time());
		v.put("deleted", t.getDeleted());
		v.put("last_time", t.getLast_time());
		v.put("owner_flag", t.getOwner_flag());
		v.put("nick_name", t.getNick_name());
		v.put("remind_quarter", t.getRemind_quarter());
		v.put("client_status", t.getClient_status());
		return v;
	}
}
