package com.torrotor.hr.db;

import com.torrotor.hr.model.Diary;

import java.util.List;

/**
 * Local store of the family diary. Rows keep their local id; server_key_id links them to the
 * server's record, client_status tells what still has to be uploaded (Diary.CLIENT_STATUS_*).
 */
public interface NoteDBInterface {
	/** Inserts a new note and sets its local id; true on success. */
	public boolean addNote(Diary diary);

	/** Overwrites the row with the diary's local id; true when a row was changed. */
	public boolean updateNote(Diary diary);

	/** Flags the note deleted (client_status 3, deleted "1") so that it is still uploaded. */
	public boolean deteleNote(Diary diary);

	/** Stores a note from the server, matched by server_key_id; sets the local id. */
	public void addOrUpdateNote(Diary diary);

	/** Page page (from 1) of 10 notes, newest first, deleted ones left out. */
	public List<Diary> getNotes(int page);

	/** Notes whose content holds text, deleted ones left out. */
	public List<Diary> searchDiary(String text);

	/** The row with this local id, or null. */
	public Diary searchDiary(int id);

	/** Notes with changes not yet on the server (client_status 1, 2 or 3). */
	public List<Diary> getNotesUnPost();
}
