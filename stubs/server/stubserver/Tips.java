/*
 * Keeps the family's reminders in an in-memory list and serves the post, modify, delete and sync
 * routes, each under this object's lock. Posting, modifying and deleting a stored reminder stamp
 * it with the next sequence number for Notes.syncData. Deleting an id that is not found returns a
 * deleted record but does not store it.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stub server module: the family reminders (service/remind/...). Visibility and the syncData cursor work as for the
 * diaries (see Notes).
 */
class Tips {
	static class Tip extends Notes.Record {
		String title;
		String remind_date;
		String ahead_time;
		int remind_times;
		int remind_type;
		int remind_quarter;
		int isEnable;
		int status;
		String last_time;

		@Override
		JsonObject json(Accounts.Account viewer, Accounts accounts) {
			JsonObject o = common(accounts);
			o.addProperty("title", title);
			o.addProperty("remind_date", remind_date);
			o.addProperty("ahead_time", ahead_time);
			o.addProperty("remind_times", remind_times);
			o.addProperty("remind_type", remind_type);
			o.addProperty("isEnable", isEnable);
			o.addProperty("status", status);
			o.addProperty("last_time", last_time);
			o.addProperty("remind_quarter", remind_quarter);
			return o;
		}
	}

	private final StubServer server;
	private final List<Tip> tips = new ArrayList<>();
	private int nextId = 1;
	private long lastSeq;

	Tips(StubServer server) {
		this.server = server;
		server.route("service/remind/syncData", c -> {
			synchronized (this) {
				return Notes.syncData(c, tips, server.accounts);
			}
		});
		server.route("service/remind/postRemind", c -> {
			synchronized (this) {
				Accounts.Account u = c.user();
				Tip t = new Tip();
				t.id = nextId++;
				t.family_id = u.family_id;
				t.add_user_id = u.id;
				t.add_time = Notes.now();
				t.last_time = Notes.NEVER;
				fill(t, c);
				t.client_update_time = c.p("client_update_time");
				t.seq = ++lastSeq;
				tips.add(t);
				return t.json(u, server.accounts);
			}
		});
		server.route("service/remind/modifyRemind", c -> {
			synchronized (this) {
				Accounts.Account u = c.user();
				Tip t = Notes.find(tips, c.i("id", 0), u);
				if (t == null || !"0".equals(t.deleted)) {
					throw new StubServer.ApiError("400002", "提醒不存在");
				}
				fill(t, c);
				t.modified(u, c.p("client_update_time"));
				t.seq = ++lastSeq;
				return t.json(u, server.accounts);
			}
		});
		server.route("service/remind/deleteRemind", c -> {
			synchronized (this) {
				Accounts.Account u = c.user();
				Tip t = Notes.find(tips, c.i("id", 0), u);
				if (t == null) {
					// Never posted (id 0) or already gone: nothing to delete, the app's copy is done with.
					t = new Tip();
					t.id = c.i("id", 0);
					t.family_id = u.family_id;
					t.add_user_id = u.id;
					t.deleted = "1";
					t.client_update_time = c.p("client_update_time");
					return t.json(u, server.accounts);
				}
				t.deleted = "1";
				t.modified(u, c.p("client_update_time"));
				t.seq = ++lastSeq;
				return t.json(u, server.accounts);
			}
		});
	}

	private static void fill(Tip t, StubServer.Call c) {
		t.title = c.p("title");
		t.remind_date = c.p("remind_date");
		t.visible_flag = c.i("visible_flag", 0);
		t.owner_flag = c.i("owner_flag", 0);
		t.remind_quarter = c.i("remind_quarter", 0);
		t.remind_type = c.i("remind_type", 0);
		t.ahead_time = c.p("ahead_time");
		t.remind_times = Math.max(1, c.i("remind_times", 1));
	}
}
