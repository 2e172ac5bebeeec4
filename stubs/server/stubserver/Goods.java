package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stub server module: a family's goods, their categories and storage places, and each item's life cycle (transfer,
 * donation, repair, discard, delete) with its change log. Also holds the transfer listings and their chats, which
 * Exchange serves. Item status: 0 normal, 1 being donated, 2 offered for transfer, 4 discarded, 8 donated,
 * 16 transferred. Log types: 1 transfer, 2 donation, 3 repair, 4 discard, 7 donation cancelled, 8 transfer cancelled.
 * Every record takes its id from one sequence, so a chat id and a log id never clash (replyTransterChat gets either).
 */
class Goods {
	static class Category {
		int id;
		int family_id;
		String name;
		String description;
		int menu_flag;
		int add_user_id;
		String add_time;
		int modify_user_id;
		int deleted;
		String update_time;
	}

	static class Position {
		int id;
		int family_id;
		String name;
		String description;
		int add_user_id;
		String add_time;
		int modify_user_id;
		int deleted;
		String update_time;
	}

	/** One item, in the fields of the app's MObjectDetails; the *_name and *_user fields are filled on output. */
	static class Item {
		int id;
		int family_id;
		String name;
		String display_name;
		String description;
		int category_id;
		String category_name;
		int position_id;
		String position_name;
		String band;
		String buy_date;
		String warranty_date;
		String warranty_time;
		String expire_date;
		double price;
		int is_alert;
		int status;
		int type;
		String img_ids = "";
		int audio_id;
		int depend_id;
		int owner_flag;
		String owner_user;
		int visible_flag;
		String visible_user;
		int add_user_id;
		String add_time;
		int modify_user_id;
		String update_time;
		int deleted;
		transient int fam;
	}

	/** One change-log entry, read by the app as MObjectDetails (type, description, display_name, depend_id, ...). */
	static class LogEntry {
		int id;
		int goods_id;
		int family_id;
		String name;
		int type;
		String description;
		String display_name;
		int add_user_id;
		String add_time;
		int depend_id;
		String img_ids = "";
	}

	static class FixLog {
		int id;
		int goods_id;
		String goods_name;
		String description;
		String merchant_name;
		String merchant_contact;
		String mend_date;
		int add_user_id;
		String add_time;
	}

	/** A donation record; status 0 running, 1 cancelled, 2 finished. content stays null (the list shows description). */
	static class DonorLog {
		int id;
		int goods_id;
		int family_id;
		String goods_name;
		String description;
		String content;
		String donor_name;
		String donor_contact;
		String donor_date;
		int add_user_id;
		String user_nick_name;
		String add_time;
		int status;
		transient int fam;
	}

	/** A transfer listing (the app's FaXianBean); status 0 open, 1 cancelled, 2 finished. */
	static class Transfer {
		int id;
		int goods_id;
		int family_id;
		int add_user_id;
		String user_nick_name;
		int is_anonymous;
		int show_detail;
		int is_donor;
		int status;
		String add_time;
		String file_id;
		String goods_imgs;
		String goods_name;
		String goods_brand;
		int goods_category;
		String content;
		String description;
		String price;
		String buy_price;
		int goods_city;
		transient int fam;
	}

	/** A question on a listing (reply_id 0) or an answer (reply_id = the id answered). */
	static class Chat {
		int id;
		int transter_id;
		int family_id;
		int reply_id;
		int add_user_id;
		String user_nick_name;
		String content;
		String add_time;
	}

	private final StubServer server;
	private int nextId = 1;
	private final Map<Integer, List<Category>> categories = new LinkedHashMap<>();
	private final Map<Integer, List<Position>> positions = new LinkedHashMap<>();
	final Map<Integer, Item> items = new LinkedHashMap<>();
	final Map<Integer, LogEntry> logs = new LinkedHashMap<>();
	final List<FixLog> fixLogs = new ArrayList<>();
	final List<DonorLog> donorLogs = new ArrayList<>();
	final Map<Integer, Transfer> transfers = new LinkedHashMap<>();
	final Map<Integer, Chat> chats = new LinkedHashMap<>();

	Goods(StubServer server) {
		this.server = server;
		route("service/goods/getAllCategory", c -> {
			JsonArray a = new JsonArray();
			for (Category k : cats(fam(c.user()))) {
				if (k.deleted == 0) {
					a.add(StubServer.GSON.toJsonTree(k));
				}
			}
			return a;
		});
		route("service/goods/addCategory", c -> {
			Accounts.Account u = c.user();
			Category k = new Category();
			k.id = nextId++;
			k.family_id = u.family_id;
			k.add_user_id = u.id;
			k.add_time = now();
			k.menu_flag = 7;
			editCategory(c, u, k);
			cats(fam(u)).add(k);
			return k;
		});
		route("service/goods/modifyCategory", c -> {
			Accounts.Account u = c.user();
			Category k = category(fam(u), c.i("id", 0));
			editCategory(c, u, k);
			return k;
		});
		route("service/goods/deleteCategory", c -> {
			Accounts.Account u = c.user();
			Category k = category(fam(u), c.i("id", 0));
			k.deleted = 1;
			k.modify_user_id = u.id;
			k.update_time = now();
			return null;
		});
		route("service/goods/getAllPosition", c -> {
			JsonArray a = new JsonArray();
			for (Position p : places(fam(c.user()))) {
				if (p.deleted == 0) {
					a.add(StubServer.GSON.toJsonTree(p));
				}
			}
			return a;
		});
		route("service/goods/addPosition", c -> {
			Accounts.Account u = c.user();
			Position p = new Position();
			p.id = nextId++;
			p.family_id = u.family_id;
			p.add_user_id = u.id;
			p.add_time = now();
			p.name = c.req("name");
			p.description = c.p("description");
			places(fam(u)).add(p);
			return p;
		});
		route("service/goods/modifyPosition", c -> {
			Accounts.Account u = c.user();
			Position p = position(fam(u), c.i("id", 0));
			p.name = c.req("name");
			if (c.p("description") != null) {
				p.description = c.p("description");
			}
			p.modify_user_id = u.id;
			p.update_time = now();
			return p;
		});
		route("service/goods/deletePosition", c -> {
			Accounts.Account u = c.user();
			Position p = position(fam(u), c.i("id", 0));
			p.deleted = 1;
			p.modify_user_id = u.id;
			p.update_time = now();
			return null;
		});
		route("service/goods/addGoods", c -> {
			Accounts.Account u = c.user();
			Item g = new Item();
			g.id = nextId++;
			g.fam = fam(u);
			g.family_id = u.family_id;
			g.add_user_id = u.id;
			g.add_time = now();
			g.display_name = nick(u);
			editItem(c, g);
			items.put(g.id, g);
			return view(u, g);
		});
		route("service/goods/modifyGoods", c -> {
			Accounts.Account u = c.user();
			Item g = item(u, c.i("id", 0));
			editItem(c, g);
			g.modify_user_id = u.id;
			g.update_time = now();
			return view(u, g);
		});
		route("service/goods/getGoodsInfo", c -> {
			Accounts.Account u = c.user();
			return view(u, item(u, c.i("id", 0)));
		});
		route("service/goods/getGoods", c -> {
			Accounts.Account u = c.user();
			int category = c.i("category_id", 0);
			List<Object> rows = new ArrayList<>();
			for (Item g : newestFirst(items.values())) {
				if (g.fam == fam(u) && g.deleted == 0 && g.category_id == category && visible(u, g)) {
					rows.add(view(u, g));
				}
			}
			return page(rows, c);
		});
		route("service/goods/searchGoods", c -> {
			Accounts.Account u = c.user();
			String key = c.p("keywords") == null ? "" : c.p("keywords").trim();
			JsonArray list = new JsonArray();
			for (Item g : newestFirst(items.values())) {
				if (g.fam == fam(u) && g.deleted == 0 && visible(u, g)
						&& (has(g.name, key) || has(g.band, key) || has(g.description, key))) {
					JsonObject o = new JsonObject();
					o.addProperty("id", g.id);
					o.addProperty("name", g.name);
					o.addProperty("band", g.band);
					o.addProperty("price", money(g.price));
					o.addProperty("category_name", categoryName(g));
					list.add(o);
				}
			}
			JsonObject o = new JsonObject();
			o.add("list", list);
			return o;
		});
		route("service/goods/deleteGoods", c -> {
			Accounts.Account u = c.user();
			Item g = item(u, c.i("id", 0));
			closeListing(g, 1);
			closeDonation(g, 1);
			g.deleted = 1;
			g.modify_user_id = u.id;
			g.update_time = now();
			return null;
		});
		route("service/goods/discardGoods", c -> {
			Accounts.Account u = c.user();
			Item g = item(u, c.i("id", 0));
			if (g.status == 4 || g.status == 8 || g.status == 16) {
				throw new StubServer.ApiError("200002", "该物品已经不能废弃");
			}
			closeListing(g, 1);
			closeDonation(g, 1);
			g.status = 4;
			log(u, g, 4, c.p("description"), 0);
			return null;
		});
		route("service/goods/fixGoods", c -> {
			Accounts.Account u = c.user();
			Item g = item(u, c.i("id", 0));
			FixLog f = fixLog(u, g, c.p("description"), null, null, today());
			log(u, g, 3, f.description, f.id);
			return null;
		});
		route("service/goods/addFixLog", c -> {
			Accounts.Account u = c.user();
			Item g = item(u, c.i("goods_id", 0));
			FixLog f = fixLog(u, g, c.p("description"), c.p("merchant_name"), c.p("merchant_contact"),
					blank(c.p("mend_date")) ? today() : c.p("mend_date"));
			log(u, g, 3, f.description, f.id);
			return f;
		});
		route("service/goods/getFixLog", c -> {
			Accounts.Account u = c.user();
			Item g = item(u, c.i("goods_id", 0));
			List<Object> rows = new ArrayList<>();
			for (FixLog f : newestFirst(fixLogs)) {
				if (f.goods_id == g.id) {
					rows.add(f);
				}
			}
			JsonObject o = new JsonObject();
			o.add("list", StubServer.GSON.toJsonTree(rows));
			return o;
		});
		route("service/goods/getGoodsLog", c -> {
			Accounts.Account u = c.user();
			Item g = item(u, c.i("goods_id", 0));
			List<Object> rows = new ArrayList<>();
			for (LogEntry e : newestFirst(logs.values())) {
				if (e.goods_id == g.id) {
					rows.add(e);
				}
			}
			return page(rows, c);
		});
		route("service/goods/transfer", c -> {
			Accounts.Account u = c.user();
			Item g = item(u, c.i("id", 0));
			if (g.status != 0) {
				throw new StubServer.ApiError("200003", "该物品当前不能转让或捐赠");
			}
			Transfer t = new Transfer();
			t.id = nextId++;
			t.goods_id = g.id;
			t.fam = g.fam;
			t.family_id = g.family_id;
			t.add_user_id = u.id;
			t.user_nick_name = nick(u);
			t.is_anonymous = c.i("is_anonymous", 0);
			t.show_detail = c.i("show_detail", 0);
			t.is_donor = c.i("is_donor", 0);
			t.add_time = now();
			t.file_id = g.img_ids;
			t.goods_imgs = ids(c.p("goods_imgs"));
			t.goods_name = blank(c.p("goods_name")) ? g.name : c.p("goods_name");
			t.goods_brand = c.p("goods_brand") == null ? g.band : c.p("goods_brand");
			t.goods_category = c.i("goods_category", g.category_id);
			t.content = c.p("content");
			t.description = g.description;
			t.price = c.p("price") == null ? "" : c.p("price").trim();
			t.buy_price = money(g.price);
			t.goods_city = c.i("goods_city", 1);
			transfers.put(t.id, t);
			g.status = t.is_donor == 1 ? 1 : 2;
			log(u, g, t.is_donor == 1 ? 2 : 1, t.content, t.id);
			return listing(t);
		});
		route("service/goods/modifyTransfer", c -> {
			Accounts.Account u = c.user();
			Transfer t = transfers.get(c.i("id", 0));
			if (t == null || t.fam != fam(u)) {
				throw new StubServer.ApiError("200004", "转让信息不存在");
			}
			if (t.status != 0) {
				throw new StubServer.ApiError("200005", "该转让已经结束");
			}
			if (c.p("price") != null) {
				t.price = c.p("price").trim();
			}
			if (c.p("content") != null) {
				t.content = c.p("content");
			}
			if (c.p("goods_imgs") != null) {
				t.goods_imgs = ids(c.p("goods_imgs"));
			}
			return listing(t);
		});
		route("service/goods/cancelTransfer", c -> {
			Accounts.Account u = c.user();
			Item g = item(u, c.i("id", 0));
			if (g.status == 1) {
				closeListing(g, 1);
				closeDonation(g, 1);
				g.status = 0;
				log(u, g, 7, "取消捐赠", 0);
			} else if (g.status == 2) {
				Transfer t = closeListing(g, 1);
				g.status = 0;
				log(u, g, 8, "取消转让", t == null ? 0 : t.id);
			} else {
				throw new StubServer.ApiError("200006", "该物品不在转让或捐赠中");
			}
			return null;
		});
		route("service/goods/finishTransfer", c -> {
			Accounts.Account u = c.user();
			Item g = item(u, c.i("id", 0));
			if (g.status != 2) {
				throw new StubServer.ApiError("200007", "该物品不在转让中");
			}
			Transfer t = closeListing(g, 2);
			g.status = 16;
			log(u, g, 1, "转让完成", t == null ? 0 : t.id);
			return null;
		});
		route("service/goods/addDonorLog", c -> {
			Accounts.Account u = c.user();
			Item g = item(u, c.i("goods_id", 0));
			if (g.status != 0) {
				throw new StubServer.ApiError("200003", "该物品当前不能捐赠");
			}
			DonorLog d = new DonorLog();
			d.id = nextId++;
			d.goods_id = g.id;
			d.fam = g.fam;
			d.family_id = g.family_id;
			d.goods_name = blank(c.p("goods_name")) ? g.name : c.p("goods_name");
			d.description = c.p("description");
			d.donor_name = c.p("donor_name");
			d.donor_contact = c.p("donor_contact");
			d.donor_date = blank(c.p("donor_date")) ? today() : c.p("donor_date");
			d.add_user_id = u.id;
			d.user_nick_name = nick(u);
			d.add_time = now();
			donorLogs.add(d);
			g.status = 1;
			log(u, g, 2, (d.donor_name == null ? "" : d.donor_name + ": ") + d.description, d.id);
			return d;
		});
		route("service/goods/finishDonor", c -> {
			Accounts.Account u = c.user();
			Item g = item(u, c.i("goods_id", 0));
			if (g.status != 1) {
				throw new StubServer.ApiError("200008", "该物品不在捐赠中");
			}
			closeListing(g, 2);
			DonorLog d = closeDonation(g, 2);
			g.status = 8;
			log(u, g, 2, "捐赠完成", d == null ? 0 : d.id);
			return null;
		});
		route("service/goods/getDonorLog", c -> {
			Accounts.Account u = c.user();
			int goods = c.i("goods_id", 0);
			DonorLog found = null;
			for (DonorLog d : donorLogs) {
				if (d.goods_id == goods && d.fam == fam(u)) {
					found = d;
				}
			}
			if (found == null) {
				throw new StubServer.ApiError("200009", "没有捐赠记录");
			}
			JsonObject o = new JsonObject();
			o.add("data", StubServer.GSON.toJsonTree(found));
			return o;
		});
		route("service/goods/getDonorLogList", c -> {
			Accounts.Account u = c.user();
			String key = c.p("name_key");
			List<Object> rows = new ArrayList<>();
			for (DonorLog d : newestFirst(donorLogs)) {
				if (d.fam == fam(u) && has(d.goods_name, key)) {
					rows.add(d);
				}
			}
			return page(rows, c);
		});
	}

	int nextId() {
		return nextId++;
	}

	/** Registers a path whose handler runs under this module's lock (Exchange uses it too). */
	void route(String path, StubServer.Api api) {
		server.route(path, c -> {
			synchronized (this) {
				Object r = api.call(c);
				return r == null || r instanceof JsonElement ? r : StubServer.GSON.toJsonTree(r);
			}
		});
	}

	/** The key a user's family data is kept under; a user without a family keeps their own. */
	static int fam(Accounts.Account u) {
		return u.family_id > 0 ? u.family_id : -u.id;
	}

	static String nick(Accounts.Account u) {
		return u.nick_name == null || u.nick_name.isEmpty() ? u.login_name : u.nick_name;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** True when the key is empty or s contains it. */
	static boolean has(String s, String key) {
		return blank(key) || s != null && s.contains(key.trim());
	}

	static <T> List<T> newestFirst(Iterable<T> all) {
		List<T> l = new ArrayList<>();
		for (T t : all) {
			l.add(0, t);
		}
		return l;
	}

	/** One page of rows as {"pageinfo":{page_no,page_total,page_size,record_total},"list":[...]}. */
	static JsonObject page(List<?> rows, StubServer.Call c) {
		int size = Math.max(1, c.i("page_size", 20));
		int no = Math.max(1, c.i("page_no", 1));
		JsonArray list = new JsonArray();
		for (int i = (no - 1) * size; i < rows.size() && i < no * size; i++) {
			Object r = rows.get(i);
			list.add(r instanceof JsonElement ? (JsonElement) r : StubServer.GSON.toJsonTree(r));
		}
		JsonObject info = new JsonObject();
		info.addProperty("page_no", no);
		info.addProperty("page_total", (rows.size() + size - 1) / size);
		info.addProperty("page_size", size);
		info.addProperty("record_total", rows.size());
		JsonObject o = new JsonObject();
		o.add("pageinfo", info);
		o.add("list", list);
		return o;
	}

	/** A price as text without a needless ".0" ("" for none). */
	static String money(double d) {
		if (d == 0) {
			return "";
		}
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	/** Comma-separated ids without empty entries ("" for none). */
	static String ids(String s) {
		StringBuilder b = new StringBuilder();
		if (s != null) {
			for (String id : s.split(",")) {
				if (!id.trim().isEmpty()) {
					b.append(b.length() == 0 ? "" : ",").append(id.trim());
				}
			}
		}
		return b.toString();
	}

	/** The family's categories, starting with a default set. menu_flag bits: 1 repair log, 2 transfer, 4 donate. */
	private List<Category> cats(int fam) {
		List<Category> l = categories.get(fam);
		if (l == null) {
			l = new ArrayList<>();
			categories.put(fam, l);
			String[][] defaults = { { "家用电器", "7" }, { "数码产品", "7" }, { "家具", "7" }, { "衣物鞋帽", "6" },
					{ "图书", "6" }, { "厨房用品", "7" }, { "其他", "7" } };
			for (String[] d : defaults) {
				Category k = new Category();
				k.id = nextId++;
				k.family_id = Math.max(fam, 0);
				k.name = d[0];
				k.description = "";
				k.menu_flag = Integer.parseInt(d[1]);
				k.add_time = now();
				l.add(k);
			}
		}
		return l;
	}

	private List<Position> places(int fam) {
		return positions.computeIfAbsent(fam, f -> new ArrayList<>());
	}

	private Category category(int fam, int id) throws StubServer.ApiError {
		for (Category k : cats(fam)) {
			if (k.id == id && k.deleted == 0) {
				return k;
			}
		}
		throw new StubServer.ApiError("200010", "分类不存在");
	}

	private Position position(int fam, int id) throws StubServer.ApiError {
		for (Position p : places(fam)) {
			if (p.id == id && p.deleted == 0) {
				return p;
			}
		}
		throw new StubServer.ApiError("200011", "位置不存在");
	}

	private void editCategory(StubServer.Call c, Accounts.Account u, Category k) throws StubServer.ApiError {
		k.name = c.req("name");
		if (c.p("description") != null) {
			k.description = c.p("description");
		}
		k.menu_flag = c.i("menu_flag", k.menu_flag);
		k.modify_user_id = u.id;
		k.update_time = now();
	}

	/** Sets an item's fields from addGoods/modifyGoods parameters; parameters left out keep their value. */
	private void editItem(StubServer.Call c, Item g) throws StubServer.ApiError {
		g.name = c.req("name");
		g.owner_flag = c.i("owner_flag", g.owner_flag);
		g.visible_flag = c.i("visible_flag", g.visible_flag);
		if (c.p("price") != null) {
			try {
				g.price = blank(c.p("price")) ? 0 : Double.parseDouble(c.p("price").trim());
			} catch (NumberFormatException e) {
				throw new StubServer.ApiError("200012", "价格格式不正确");
			}
		}
		if (c.p("buy_date") != null) {
			g.buy_date = blank(c.p("buy_date")) ? null : c.p("buy_date");
		}
		g.category_id = c.i("category_id", g.category_id);
		g.position_id = c.i("position_id", g.position_id);
		if (c.p("band") != null) {
			g.band = c.p("band");
		}
		if (c.p("description") != null) {
			g.description = c.p("description");
		}
		g.img_ids = ids(c.p("img_ids"));
		g.is_alert = "1".equals(c.p("is_alert")) ? 1 : 0;
		if (g.is_alert == 1) {
			g.warranty_date = c.p("warranty_date");
			g.warranty_time = String.valueOf(c.i("warranty_time", 0));
		} else {
			g.warranty_date = "";
			g.warranty_time = "";
		}
	}

	/** The user's family's item, or error. */
	Item item(Accounts.Account u, int id) throws StubServer.ApiError {
		Item g = items.get(id);
		if (g == null || g.deleted != 0 || g.fam != fam(u)) {
			throw new StubServer.ApiError("200001", "物品不存在");
		}
		return g;
	}

	private boolean visible(Accounts.Account u, Item g) {
		int bit = 1 << u.user_index;
		return g.visible_flag == 0 || (g.visible_flag & bit) != 0 || (g.owner_flag & bit) != 0 || g.add_user_id == u.id;
	}

	private String categoryName(Item g) {
		for (Category k : cats(g.fam)) {
			if (k.id == g.category_id) {
				return k.name;
			}
		}
		return null;
	}

	/** The item with its category, place and member names filled in. */
	private Item view(Accounts.Account u, Item g) {
		g.category_name = categoryName(g);
		g.position_name = null;
		for (Position p : places(g.fam)) {
			if (p.id == g.position_id) {
				g.position_name = p.name;
			}
		}
		g.owner_user = names(u, g.owner_flag);
		g.visible_user = g.visible_flag == 0 ? "全体成员" : names(u, g.visible_flag);
		return g;
	}

	/** Names of the family's members whose bit 1 << user_index is set in flag. */
	private String names(Accounts.Account u, int flag) {
		List<Accounts.Account> members = new ArrayList<>();
		Accounts.Family f = server.accounts.family(u.family_id);
		if (f != null) {
			members.addAll(f.members);
		} else {
			members.add(u);
		}
		StringBuilder b = new StringBuilder();
		for (Accounts.Account m : members) {
			if (m.user_index >= 0 && m.user_index < 32 && (flag & (1 << m.user_index)) != 0) {
				b.append(b.length() == 0 ? "" : ",").append(nick(m));
			}
		}
		return b.toString();
	}

	private LogEntry log(Accounts.Account u, Item g, int type, String description, int depend) {
		LogEntry e = new LogEntry();
		e.id = nextId++;
		e.goods_id = g.id;
		e.family_id = g.family_id;
		e.name = g.name;
		e.type = type;
		e.description = description;
		e.display_name = nick(u);
		e.add_user_id = u.id;
		e.add_time = now();
		e.depend_id = depend;
		logs.put(e.id, e);
		g.modify_user_id = u.id;
		g.update_time = e.add_time;
		return e;
	}

	private FixLog fixLog(Accounts.Account u, Item g, String description, String merchant, String contact, String date) {
		FixLog f = new FixLog();
		f.id = nextId++;
		f.goods_id = g.id;
		f.goods_name = g.name;
		f.description = description;
		f.merchant_name = merchant;
		f.merchant_contact = contact;
		f.mend_date = date;
		f.add_user_id = u.id;
		f.add_time = now();
		fixLogs.add(f);
		return f;
	}

	/** Ends the item's open listing with the given status (1 cancelled, 2 finished); returns it or null. */
	private Transfer closeListing(Item g, int status) {
		Transfer open = null;
		for (Transfer t : transfers.values()) {
			if (t.goods_id == g.id && t.status == 0) {
				t.status = status;
				open = t;
			}
		}
		return open;
	}

	private DonorLog closeDonation(Item g, int status) {
		DonorLog open = null;
		for (DonorLog d : donorLogs) {
			if (d.goods_id == g.id && d.status == 0) {
				d.status = status;
				open = d;
			}
		}
		return open;
	}

	/** A listing as the app reads it, with the item's current pictures in file_id. */
	JsonObject listing(Transfer t) {
		Item g = items.get(t.goods_id);
		if (g != null && g.deleted == 0) {
			t.file_id = g.img_ids;
		}
		return StubServer.GSON.toJsonTree(t).getAsJsonObject();
	}
}
