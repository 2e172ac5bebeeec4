/*
 * Stores the family member list in table family_member and reads it back in the same order. A
 * write replaces all rows inside one transaction, and a read builds fresh FamilyMemberInfo objects
 * column by column, so both methods must name the same columns.
 */
package com.torrotor.hr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrotor.hr.model.FamilyMemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Local copy of the family members (table family_member), so that an offline start still knows
 * them. updateMemberInfo replaces the whole table with the server's list.
 */
public class FamilyMemberDbImple {
	private DBHelper helper;

	public FamilyMemberDbImple(Context context) {
		helper = DBHelper.getInstance(context);
	}

	public void updateMemberInfo(List<FamilyMemberInfo> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The delete and the inserts run as one transaction. If anything throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back, leaving the previous
		// rows in place. An empty list commits an empty table.
		db.beginTransaction();
		try {
			db.delete(DBHelper.TABLE_MEMBER, null, null);
			for (FamilyMemberInfo m : list) {
				ContentValues v = new ContentValues();
				v.put("id", m.getId());
				v.put("user_id", m.getUser_id());
				v.put("family_id", m.getFamily_id());
				v.put("type", m.getType());
				v.put("nick_name", m.getNick_name());
				v.put("display_name", m.getDisplay_name());
				v.put("display_img_id", m.getDisplay_img_id());
				v.put("seize_tel", m.getSeize_tel());
				v.put("login_name", m.getLogin_name());
				v.put("add_user_id", m.getAdd_user_id());
				v.put("actor", m.getActor());
				v.put("user_index", m.getUser_index());
				db.insert(DBHelper.TABLE_MEMBER, null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<FamilyMemberInfo> getMemberInfos() {
		List<FamilyMemberInfo> list = new ArrayList<FamilyMemberInfo>();
		// rowid follows insertion order because the table is emptied and refilled in one go, so
		// members come back in the order of the last list written.
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM " + DBHelper.TABLE_MEMBER
				+ " ORDER BY rowid", null);
		try {
			while (c.moveToNext()) {
				FamilyMemberInfo m = new FamilyMemberInfo();
				// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
				// rather than reading the wrong one.
				m.setId(c.getInt(c.getColumnIndexOrThrow("id")));
				m.setUser_id(c.getString(c.getColumnIndexOrThrow("user_id")));
				m.setFamily_id(c.getInt(c.getColumnIndexOrThrow("family_id")));
				m.setType(c.getString(c.getColumnIndexOrThrow("type")));
				m.setNick_name(c.getString(c.getColumnIndexOrThrow("nick_name")));
				m.setDisplay_name(c.getString(c.getColumnIndexOrThrow("display_name")));
				m.setDisplay_img_id(c.getString(c.getColumnIndexOrThrow("display_img_id")));
				m.setSeize_tel(c.getString(c.getColumnIndexOrThrow("seize_tel")));
				m.setLogin_name(c.getString(c.getColumnIndexOrThrow("login_name")));
				m.setAdd_user_id(c.getString(c.getColumnIndexOrThrow("add_user_id")));
				m.setActor(c.getInt(c.getColumnIndexOrThrow("actor")));
				m.setUser_index(c.getInt(c.getColumnIndexOrThrow("user_index")));
				list.add(m);
			}
		} finally {
			// Closed in finally so that an exception while reading still releases the cursor.
			c.close();
		}
		return list;
	}
}
