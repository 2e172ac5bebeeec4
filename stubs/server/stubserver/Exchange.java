package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stub server module: the exchange board. Every family's transfer listings (kept by Goods), the questions asked on a
 * listing and the owner's answers, and the "my transfers" / "my questions" lists. Chats come newest first.
 */
class Exchange {
	Exchange(StubServer server) {
		Goods g = server.goods;
		g.route("service/goods/getTransferList", c -> {
			c.user();
			String key = c.p("name_key");
			List<Object> rows = new ArrayList<>();
			for (Goods.Transfer t : Goods.newestFirst(g.transfers.values())) {
				if (t.is_donor == 0 && Goods.has(t.goods_name, key)) {
					rows.add(g.listing(t));
				}
			}
			return Goods.page(rows, c);
		});
		g.route("service/goods/getTransterChat", c -> {
			c.user();
			return chats(g, c, listing(g, c.i("transter_id", 0)));
		});
		g.route("service/goods/getMyTransterChat", c -> {
			c.user();
			return chats(g, c, listing(g, c.i("transter_id", 0)));
		});
		g.route("service/goods/getGoodsChatByNotice", c -> {
			c.user();
			return chats(g, c, listing(g, c.i("notice_id", 0)));
		});
		g.route("service/goods/postTransterChat", c -> {
			Accounts.Account u = c.user();
			Goods.Transfer t = listing(g, c.i("transter_id", 0));
			if (t.status != 0) {
				throw new StubServer.ApiError("300002", "该转让已经结束");
			}
			return chat(g, u, t.id, 0, c.req("content"));
		});
		g.route("service/goods/replyTransterChat", c -> {
			Accounts.Account u = c.user();
			int id = c.i("id", 0);
			String content = c.req("content");
			Goods.Chat q = g.chats.get(id);
			if (q != null) {
				return chat(g, u, q.transter_id, q.id, content);
			}
			// From an item's history: id is the history entry, whose depend_id is the listing.
			Goods.LogEntry e = g.logs.get(id);
			if (e != null && g.transfers.containsKey(e.depend_id)) {
				return chat(g, u, e.depend_id, e.id, content);
			}
			throw new StubServer.ApiError("300003", "请选择要回复的咨询");
		});
		g.route("service/Goods/getMyGoodsInfo", c -> {
			Accounts.Account u = c.user();
			int type = c.i("type", 0);
			String key = c.p("name_key");
			List<Object> rows = new ArrayList<>();
			for (Goods.Transfer t : Goods.newestFirst(g.transfers.values())) {
				if (t.fam == Goods.fam(u) && t.is_donor == type && Goods.has(t.goods_name, key)) {
					rows.add(g.listing(t));
				}
			}
			return Goods.page(rows, c);
		});
		g.route("service/Goods/getMyAskInfo", c -> {
			Accounts.Account u = c.user();
			String key = c.p("name_key");
			List<Integer> asked = new ArrayList<>();
			for (Goods.Chat ch : Goods.newestFirst(g.chats.values())) {
				if (ch.add_user_id == u.id && !asked.contains(ch.transter_id)) {
					asked.add(ch.transter_id);
				}
			}
			List<Object> rows = new ArrayList<>();
			for (int id : asked) {
				Goods.Transfer t = g.transfers.get(id);
				if (Goods.has(t.goods_name, key)) {
					rows.add(g.listing(t));
				}
			}
			return Goods.page(rows, c);
		});
	}

	private static Goods.Transfer listing(Goods g, int id) throws StubServer.ApiError {
		Goods.Transfer t = g.transfers.get(id);
		if (t == null) {
			throw new StubServer.ApiError("300001", "转让信息不存在");
		}
		return t;
	}

	/** One page of a listing's chats, newest first. */
	private static Object chats(Goods g, StubServer.Call c, Goods.Transfer t) {
		List<Object> rows = new ArrayList<>();
		for (Goods.Chat ch : Goods.newestFirst(g.chats.values())) {
			if (ch.transter_id == t.id) {
				rows.add(ch);
			}
		}
		return Goods.page(rows, c);
	}

	private static Goods.Chat chat(Goods g, Accounts.Account u, int transfer, int replyTo, String content) {
		Goods.Chat ch = new Goods.Chat();
		ch.id = g.nextId();
		ch.transter_id = transfer;
		ch.family_id = u.family_id;
		ch.reply_id = replyTo;
		ch.add_user_id = u.id;
		ch.user_nick_name = Goods.nick(u);
		ch.content = content;
		ch.add_time = Goods.now();
		g.chats.put(ch.id, ch);
		return ch;
	}
}
