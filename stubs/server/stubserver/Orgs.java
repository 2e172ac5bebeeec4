package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stub server module: repair shops ("merchants") and donation recipients ("donors"), which the app cannot create.
 * They are read at start from orgs.json in the data directory: the system property "stub.data" names it, by
 * default "stubs/server/data" relative to the working directory. Users' comments on them are kept in memory.
 */
class Orgs {
	/** A comment on a shop or recipient, as the app's ObjectRepairReplyBean reads it. */
	static class Comment {
		int id;
		int org_id;
		int user_id;
		String user_nick_name;
		String content;
		String add_time;
	}

	private final List<JsonObject> merchants = new ArrayList<>();
	private final List<JsonObject> donors = new ArrayList<>();
	private final Map<Integer, List<Comment>> merchantComments = new HashMap<>();
	private final Map<Integer, List<Comment>> donorComments = new HashMap<>();
	private int nextId = 1;

	Orgs(StubServer server) {
		load();
		route(server, "service/orgnize/getNearMerchant", c -> {
			c.user();
			double lat = number(c.p("latitude"));
			double lng = number(c.p("longitude"));
			String name = c.p("name_key");
			String scope = c.p("scope_key");
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject m : merchants) {
				if (Goods.has(text(m, "name"), name) && Goods.has(text(m, "ment_scope"), scope)) {
					JsonObject o = m.deepCopy();
					o.addProperty("distance", distance(lat, lng, m));
					rows.add(o);
				}
			}
			rows.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
			return Goods.page(rows, c);
		});
		route(server, "service/orgnize/getDonorList", c -> {
			c.user();
			String name = c.p("name_key");
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject d : donors) {
				if (Goods.has(text(d, "name"), name)) {
					JsonObject o = d.deepCopy();
					o.addProperty("distance", 0);
					rows.add(o);
				}
			}
			return Goods.page(rows, c);
		});
		route(server, "service/orgnize/getMerchComments", c -> {
			c.user();
			int id = c.i("id", 0);
			find(merchants, id);
			return Goods.page(merchantComments.getOrDefault(id, new ArrayList<>()), c);
		});
		route(server, "service/orgnize/postCommnent", c -> {
			int id = c.i("merchant_id", 0);
			find(merchants, id);
			return comment(merchantComments, id, c);
		});
		route(server, "service/orgnize/postDonorCommnent", c -> {
			int id = c.i("donor_id", 0);
			find(donors, id);
			return comment(donorComments, id, c);
		});
	}

	private void route(StubServer server, String path, StubServer.Api api) {
		server.route(path, c -> {
			synchronized (this) {
				return api.call(c);
			}
		});
	}

	private void load() {
		Path file = Paths.get(System.getProperty("stub.data", "stubs/server/data"), "orgs.json");
		try {
			JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
					.getAsJsonObject();
			for (JsonElement e : o.getAsJsonArray("merchants")) {
				merchants.add(e.getAsJsonObject());
			}
			for (JsonElement e : o.getAsJsonArray("donors")) {
				donors.add(e.getAsJsonObject());
			}
		} catch (IOException | RuntimeException e) {
			System.err.println("stub server: no repair shops or donation recipients, cannot read " + file.toAbsolutePath()
					+ ": " + e);
		}
	}

	private JsonElement comment(Map<Integer, List<Comment>> all, int id, StubServer.Call c) throws StubServer.ApiError {
		Accounts.Account u = c.user();
		Comment k = new Comment();
		k.id = nextId++;
		k.org_id = id;
		k.user_id = u.id;
		k.user_nick_name = Goods.nick(u);
		k.content = c.req("content");
		k.add_time = Goods.now();
		all.computeIfAbsent(id, i -> new ArrayList<>()).add(k);
		return StubServer.GSON.toJsonTree(k);
	}

	private static JsonObject find(List<JsonObject> orgs, int id) throws StubServer.ApiError {
		for (JsonObject o : orgs) {
			if (o.get("id").getAsInt() == id) {
				return o;
			}
		}
		throw new StubServer.ApiError("400001", "商家不存在");
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Kilometres from the position sent to the org, one decimal; 0 when either position is unknown. */
	private static double distance(double lat, double lng, JsonObject org) {
		double lat2 = number(text(org, "latitude"));
		double lng2 = number(text(org, "longitude"));
		if (lat == 0 && lng == 0 || lat2 == 0 && lng2 == 0) {
			return 0;
		}
		double p1 = Math.toRadians(lat);
		double p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng) / 2), 2);
		double km = 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
		return Math.max(0.1, Math.round(km * 10) / 10.0);
	}
}
