package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stub server module: the family diary (service/diary/...). A member sees a diary of his family when its
 * visible_flag is 0 (everybody) or has his bit (1 shifted by his user_index) set, and always his own. syncData
 * hands out the changes in the order they were made; its current_sync_time is an opaque cursor
 * "family id:change number", so a cursor from another family (after joining a new one) starts from the beginning.
 */
class Notes {
	/** A shared record of a family (a diary or a reminder) with what syncData needs. */
	abstract static class Record {
		int id;
		int family_id;
		int add_user_id;
		int visible_flag;
		int owner_flag;
		String add_time;
		String modify_user_ids;
		String update_time = NEVER;
		String client_update_time;
		String deleted = "0";
		/** The change number of the last change. */
		long seq;

		boolean visibleTo(Accounts.Account u) {
			return family_id == u.family_id
					&& (visible_flag == 0 || (visible_flag & (1 << u.user_index)) != 0 || add_user_id == u.id);
		}

		/** Notes who changed the record and when. */
		void modified(Accounts.Account u, String clientTime) {
			update_time = now();
			client_update_time = clientTime;
			String me = String.valueOf(u.id);
			if (modify_user_ids == null || modify_user_ids.isEmpty()) {
				modify_user_ids = me;
			} else if (!("," + modify_user_ids + ",").contains("," + me + ",")) {
				modify_user_ids += "," + me;
			}
		}

		abstract JsonObject json(Accounts.Account viewer, Accounts accounts);

		/** The fields every record answers with. */
		JsonObject common(Accounts accounts) {
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("family_id", String.valueOf(family_id));
			o.addProperty("visible_flag", visible_flag);
			o.addProperty("owner_flag", owner_flag);
			o.addProperty("add_user_id", String.valueOf(add_user_id));
			o.addProperty("add_time", add_time);
			o.addProperty("modify_user_ids", modify_user_ids);
			o.addProperty("update_time", update_time);
			o.addProperty("client_update_time", client_update_time);
			o.addProperty("deleted", deleted);
			o.addProperty("nick_name", accounts.nick(add_user_id));
			return o;
		}
	}

	static final String NEVER = "0000-00-00 00:00:00";

	static class Note extends Record {
		String diary_date;
		String content;
		String img_ids;
		String audio_id;

		@Override
		JsonObject json(Accounts.Account viewer, Accounts accounts) {
			JsonObject o = common(accounts);
			o.addProperty("diary_date", diary_date);
			o.addProperty("content", content);
			o.addProperty("img_ids", img_ids);
			o.addProperty("audio_id", audio_id);
			// Another member's diary reaches this member as a new message.
			o.addProperty("msg_status", add_user_id != viewer.id && "0".equals(deleted) ? 1 : 0);
			return o;
		}
	}

	private final StubServer server;
	private final List<Note> notes = new ArrayList<>();
	private int nextId = 1;
	private long lastSeq;

	Notes(StubServer server) {
		this.server = server;
		server.route("service/diary/syncData", c -> {
			synchronized (this) {
				return syncData(c, notes, server.accounts);
			}
		});
		server.route("service/diary/postDiary", c -> {
			synchronized (this) {
				Accounts.Account u = c.user();
				Note n = new Note();
				n.id = nextId++;
				n.family_id = u.family_id;
				n.add_user_id = u.id;
				// The writer is the owner unless the app sends owner_flag.
				n.owner_flag = 1 << u.user_index;
				n.add_time = now();
				fill(n, c);
				n.client_update_time = c.p("client_update_time");
				n.seq = nextSeq();
				notes.add(n);
				return n.json(u, server.accounts);
			}
		});
		server.route("service/diary/modifyDiary", c -> {
			synchronized (this) {
				Accounts.Account u = c.user();
				Note n = find(notes, c.i("id", 0), u);
				if (n == null || !"0".equals(n.deleted)) {
					throw new StubServer.ApiError("400001", "记事不存在");
				}
				fill(n, c);
				n.modified(u, c.p("client_update_time"));
				n.seq = nextSeq();
				return n.json(u, server.accounts);
			}
		});
		server.route("service/diary/deleteDiary", c -> {
			synchronized (this) {
				Accounts.Account u = c.user();
				Note n = find(notes, c.i("id", 0), u);
				if (n == null) {
					// Never posted (id 0) or already gone: nothing to delete, the app's copy is done with.
					n = new Note();
					n.id = c.i("id", 0);
					n.family_id = u.family_id;
					n.add_user_id = u.id;
					n.deleted = "1";
					n.client_update_time = c.p("client_update_time");
					return n.json(u, server.accounts);
				}
				n.deleted = "1";
				n.modified(u, c.p("client_update_time"));
				n.seq = nextSeq();
				return n.json(u, server.accounts);
			}
		});
	}

	private static void fill(Note n, StubServer.Call c) {
		n.content = c.p("content");
		n.diary_date = c.p("diary_date");
		n.visible_flag = c.i("visible_flag", 0);
		n.owner_flag = c.i("owner_flag", n.owner_flag);
		n.img_ids = c.p("img_ids") == null || "null".equals(c.p("img_ids")) ? "" : c.p("img_ids");
		n.audio_id = Accounts.idOrNull(c.p("audio_id"));
	}

	/** The record with this id the user can see, or null. */
	static <R extends Record> R find(List<R> records, int id, Accounts.Account u) {
		for (R r : records) {
			if (r.id == id && r.visibleTo(u)) {
				return r;
			}
		}
		return null;
	}

	/**
	 * The syncData answer: the next page_size (default 20) records the user can see that changed after the
	 * last_sync_time cursor, in change order, with the cursor after the last one and in pageInfo.record_total the
	 * number of all records still to come from the old cursor (0 when there is nothing new).
	 */
	static JsonObject syncData(StubServer.Call c, List<? extends Record> records, Accounts accounts)
			throws StubServer.ApiError {
		Accounts.Account u = c.user();
		int pageSize = Math.max(1, c.i("page_size", 20));
		long cursor = 0;
		String last = c.p("last_sync_time");
		if (last != null && last.startsWith(u.family_id + ":")) {
			try {
				cursor = Long.parseLong(last.substring(last.indexOf(':') + 1));
			} catch (NumberFormatException e) {
				cursor = 0;
			}
		}
		List<Record> changed = new ArrayList<>();
		for (Record r : records) {
			if (r.seq > cursor && r.visibleTo(u)) {
				changed.add(r);
			}
		}
		changed.sort((a, b) -> Long.compare(a.seq, b.seq));
		JsonArray list = new JsonArray();
		long next = cursor;
		for (int i = 0; i < changed.size() && i < pageSize; i++) {
			list.add(changed.get(i).json(u, accounts));
			next = changed.get(i).seq;
		}
		JsonObject page = new JsonObject();
		page.addProperty("record_total", changed.size());
		page.addProperty("page_size", pageSize);
		JsonObject o = new JsonObject();
		o.add("list", list);
		o.addProperty("current_sync_time", u.family_id + ":" + next);
		o.add("pageInfo", page);
		return o;
	}

	/** The next change number (each module counts its own changes). */
	private long nextSeq() {
		return ++lastSeq;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
