/*
 * Reads and writes Diary rows in table diary through the shared DBHelper, with toValues and query
 * doing the column mapping. Rows whose client_status is not CLIENT_STATUS_SERVER are what
 * getNotesUnPost returns for upload; deleting only flags a row, so it stays among them. Server
 * copies come in through addOrUpdateNote, which leaves rows with pending local changes alone and
 * marks other members' new or changed notes as new messages.
 */
package com.torrotor.hr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.Diary;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite implementation of NoteDBInterface (table diary).
 */
public class NoteDBImple implements NoteDBInterface {
	private static final int PAGE_SIZE = 10;
	/**
	 * This is bound with the argument "1": a row is shown unless deleted is exactly "1", and null
	 * or any other text counts as present.
	 */
	private static final String NOT_DELETED = "(deleted IS NULL OR deleted<>?)";
	private static final String ORDER = " ORDER BY diary_date DESC, id DESC";
	private DBHelper helper;

	public NoteDBImple(Context context) {
		helper = DBHelper.getInstance(context);
	}

	@Override
	public boolean addNote(Diary diary) {
		// 未编辑过的记事 update_time 含 "0000"（与服务器一致），详情页据此显示标题
		if (diary.getUpdate_time() == null) {
			diary.setUpdate_time("0000-00-00 00:00:00");
		}
		// toValues leaves out id, so SQLite assigns it. insert returns -1 on failure, and the
		// diary's id is then left untouched.
		long id = helper.getWritableDatabase().insert(DBHelper.TABLE_DIARY, null, toValues(diary));
		if (id == -1) {
			return false;
		}
		diary.setId((int) id);
		return true;
	}

	@Override
	public boolean updateNote(Diary diary) {
		return helper.getWritableDatabase().update(DBHelper.TABLE_DIARY, toValues(diary), "id=?",
				new String[] { String.valueOf(diary.getId()) }) > 0;
	}

	@Override
	public boolean deteleNote(Diary diary) {
		ContentValues values = new ContentValues();
		// Only these three columns change. getNotesUnPost still returns the row while getNotes and
		// searchDiary hide it.
		values.put("client_status", Diary.CLIENT_STATUS_DELETE);
		values.put("deleted", "1");
		values.put("client_update_time", diary.getClient_update_time());
		return helper.getWritableDatabase().update(DBHelper.TABLE_DIARY, values, "id=?",
				new String[] { String.valueOf(diary.getId()) }) > 0;
	}

	@Override
	public void addOrUpdateNote(Diary diary) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// 别的成员新增或修改的记事标为新消息
		boolean others = !String.valueOf(HKApplication.getInstance().getLoginInfo().getId())
				.equals(diary.getAdd_user_id());
		// The server copy is matched by server_key_id. Only the first matching row is looked at,
		// and its columns are read by position in the order selected.
		Cursor c = db.rawQuery("SELECT id, client_status, update_time, msg_status FROM "
				+ DBHelper.TABLE_DIARY + " WHERE server_key_id=?",
				new String[] { String.valueOf(diary.getServer_key_id()) });
		try {
			if (c.moveToFirst()) {
				// The local id is set even when the row is then left alone, so the caller always
				// ends up with the existing row's id.
				diary.setId(c.getInt(0));
				// 本地还有未上传的修改时保留本地记录，下次同步时上传
				if (c.getInt(1) != Diary.CLIENT_STATUS_SERVER) {
					return;
				}
				String oldTime = c.getString(2);
				boolean changed = oldTime == null || !oldTime.equals(diary.getUpdate_time());
				// An incoming NEW status is kept. Otherwise the note becomes NEW only when another
				// member changed it, and the stored msg_status carries over in every other case.
				// For example, a stored NEW on an unchanged note stays NEW after a refresh.
				if (diary.getMsg_status() != Diary.DIARY_MSG_NEW) {
					diary.setMsg_status(others && changed ? Diary.DIARY_MSG_NEW : c.getInt(3));
				}
				updateNote(diary);
			} else {
				if (others) {
					diary.setMsg_status(Diary.DIARY_MSG_NEW);
				}
				diary.setId((int) db.insert(DBHelper.TABLE_DIARY, null, toValues(diary)));
			}
		} finally {
			c.close();
		}
	}

	@Override
	public List<Diary> getNotes(int page) {
		// Page 1 gives LIMIT 10 OFFSET 0; page 3 gives LIMIT 10 OFFSET 20.
		return query("SELECT * FROM " + DBHelper.TABLE_DIARY + " WHERE " + NOT_DELETED + ORDER
				+ " LIMIT ? OFFSET ?", "1", String.valueOf(PAGE_SIZE), String.valueOf((page - 1) * PAGE_SIZE));
	}

	@Override
	public List<Diary> searchDiary(String text) {
		return query("SELECT * FROM " + DBHelper.TABLE_DIARY + " WHERE " + NOT_DELETED
				+ " AND content LIKE ?" + ORDER, "1", "%" + text + "%");
	}

	@Override
	public Diary searchDiary(int id) {
		// Looks up by local id without the deleted filter, so a note flagged as deleted is still
		// found.
		List<Diary> list = query("SELECT * FROM " + DBHelper.TABLE_DIARY + " WHERE id=?", String.valueOf(id));
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<Diary> getNotesUnPost() {
		// Includes flagged-deleted rows and orders by local id, so the oldest rows come first.
		return query("SELECT * FROM " + DBHelper.TABLE_DIARY + " WHERE client_status<>? ORDER BY id",
				String.valueOf(Diary.CLIENT_STATUS_SERVER));
	}

	/**
	 * Shared row mapper. args bind to the ? marks in order, and columns are found by name, so
	 * every SELECT passed in must return all diary columns.
	 */
	private List<Diary> query(String sql, String... args) {
		List<Diary> list = new ArrayList<Diary>();
		Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				Diary d = new Diary();
				d.setId(c.getInt(c.getColumnIndexOrThrow("id")));
				d.setServer_key_id(c.getInt(c.getColumnIndexOrThrow("server_key_id")));
				d.setDiary_date(c.getString(c.getColumnIndexOrThrow("diary_date")));
				d.setFamily_id(c.getString(c.getColumnIndexOrThrow("family_id")));
				d.setContent(c.getString(c.getColumnIndexOrThrow("content")));
				d.setClient_status(c.getInt(c.getColumnIndexOrThrow("client_status")));
				d.setImg_ids(c.getString(c.getColumnIndexOrThrow("img_ids")));
				d.setAudio_id(c.getString(c.getColumnIndexOrThrow("audio_id")));
				d.setVisible_flag(c.getInt(c.getColumnIndexOrThrow("visible_flag")));
				d.setOwner_flag(c.getInt(c.getColumnIndexOrThrow("owner_flag")));
				d.setAdd_user_id(c.getString(c.getColumnIndexOrThrow("add_user_id")));
				d.setAdd_time(c.getString(c.getColumnIndexOrThrow("add_time")));
				d.setModify_user_ids(c.getString(c.getColumnIndexOrThrow("modify_user_ids")));
				d.setUpdate_time(c.getString(c.getColumnIndexOrThrow("update_time")));
				d.setClient_update_time(c.getString(c.getColumnIndexOrThrow("client_update_time")));
				d.setDeleted(c.getString(c.getColumnIndexOrThrow("deleted")));
				d.setNick_name(c.getString(c.getColumnIndexOrThrow("nick_name")));
				d.setMsg_status(c.getInt(c.getColumnIndexOrThrow("msg_status")));
				list.add(d);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * id is left out, so inserts get a new one and updates never change it; every other column is
	 * written, nulls included.
	 */
	private ContentValues toValues(Diary d) {
		ContentValues v = new ContentValues();
		v.put("server_key_id", d.getServer_key_id());
		v.put("diary_date", d.getDiary_date());
		v.put("family_id", d.getFamily_id());
		v.put("content", d.getContent());
		v.put("client_status", d.getClient_status());
		v.put("img_ids", d.getImg_ids());
		v.put("audio_id", d.getAudio_id());
		v.put("visible_flag", d.getVisible_flag());
		v.put("owner_flag", d.getOwner_flag());
		v.put("add_user_id", d.getAdd_user_id());
		v.put("add_time", d.getAdd_time());
		v.put("modify_user_ids", d.getModify_user_ids());
		v.put("update_time", d.getUpdate_time());
		v.put("client_update_time", d.getClient_update_time());
		v.put("deleted", d.getDeleted());
		v.put("nick_name", d.getNick_name());
		v.put("msg_status", d.getMsg_status());
		return v;
	}
}
