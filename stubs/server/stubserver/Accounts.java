package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Stub server module: accounts, sessions, families and their members, invitations, the web pages. */
public class Accounts {
	public static class Account {
		public int id;
		public String login_name;
		public String password;
		public String nick_name;
		public int family_id;
		public int user_index;
		/** The name and photo the inviter gave this member (family/modifyMember may change them). */
		public String display_name;
		public String display_img_id;
		/** Who invited the account into its family (its own id for a family's creator). */
		public int add_user_id;
	}

	public static class Family {
		public int id;
		public String name;
		public final List<Account> members = new ArrayList<>();
		public String genealogy = "";
		public String family_precepts = "";
		public String family_photo;
		/** The administrator (actor 1): the creator, or the longest member after he left. */
		public int admin_id;
	}

	/** An invitation to join a family, made with service/family/addMember. */
	static class Invite {
		int id;
		int add_user_id;
		int family_id;
		String to_phone;
		String display_name;
		String display_img_id;
		/** "等待" (pending), "通过" (accepted) or "拒绝" (rejected), the strings AddFamilyAdapter matches. */
		String status = "等待";
		/** Users who removed the row from their own history. */
		final Set<Integer> hidden = new HashSet<>();
	}

	private final StubServer server;
	public final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
	public final Map<Integer, Family> families = new ConcurrentHashMap<>();
	private final List<Invite> invites = new ArrayList<>();
	/** phone -> the last verification code sent to it */
	private final Map<String, String> verifyCodes = new HashMap<>();
	private final Random random = new Random();
	private int nextAccountId = 1;
	private int nextFamilyId = 1;
	private int nextInviteId = 1;

	Accounts(StubServer server) {
		this.server = server;
	}

	/** Registers the accounts, family and web page paths. */
	void register() {
		server.route("service/users/getVerify", c -> {
			synchronized (this) {
				String tel = c.req("tel_no");
				Account a = byPhone(tel);
				if ("2".equals(c.p("type"))) {
					if (a == null) {
						throw new StubServer.ApiError("200002", "该手机号尚未注册");
					}
				} else if (a != null) {
					throw new StubServer.ApiError("200001", "该手机号已注册");
				}
				String code = String.valueOf(100000 + random.nextInt(900000));
				verifyCodes.put(tel, code);
				// the SMS gateway's part: the code goes to the phone (here stdout), never back to the caller
				System.out.println("SMS to " + tel + ": " + code);
				return new JsonObject();
			}
		});
		server.route("service/users/register", c -> {
			synchronized (this) {
				String tel = c.req("tel_no");
				String password = c.req("password");
				if (byPhone(tel) != null) {
					throw new StubServer.ApiError("200001", "该手机号已注册");
				}
				checkCode(tel, c.p("code"));
				Account a = new Account();
				a.id = nextAccountId++;
				a.login_name = tel;
				a.password = password;
				a.nick_name = tel;
				a.add_user_id = a.id;
				accounts.put(a.id, a);
				Family f = new Family();
				f.id = nextFamilyId++;
				f.name = "我的家庭";
				f.admin_id = a.id;
				families.put(f.id, f);
				join(a, f);
				return user(a);
			}
		});
		server.route("service/users/login", c -> {
			synchronized (this) {
				Account a = byPhone(c.p("tel_no"));
				if (a == null) {
					throw new StubServer.ApiError("200002", "该手机号尚未注册");
				}
				if (!a.password.equals(c.p("password"))) {
					throw new StubServer.ApiError("200003", "密码错误");
				}
				c.login(a);
				return user(a);
			}
		});
		server.route("service/users/getMypass", c -> {
			synchronized (this) {
				String tel = c.req("tel_no");
				String password = c.req("password");
				Account a = byPhone(tel);
				if (a == null) {
					throw new StubServer.ApiError("200002", "该手机号尚未注册");
				}
				checkCode(tel, c.p("code"));
				a.password = password;
				return new JsonObject();
			}
		});
		server.route("service/users/changePwd", c -> {
			synchronized (this) {
				Account a = c.user();
				if (!a.password.equals(c.p("password"))) {
					throw new StubServer.ApiError("200004", "原密码错误");
				}
				a.password = c.req("new_password");
				return new JsonObject();
			}
		});
		server.route("service/users/logout", c -> {
			c.user();
			c.logout();
			return new JsonObject();
		});
		server.route("Users/mofNickName", c -> {
			synchronized (this) {
				c.user().nick_name = c.req("nick_name");
				return new JsonObject();
			}
		});
		server.route("Users/mofUserHeadImg", c -> {
			Account a = c.user();
			int fileId = c.i("file_id", 0);
			if (!server.files.containsKey(fileId)) {
				throw new StubServer.ApiError("100002", "文件不存在");
			}
			server.headImages.put(a.id, fileId);
			return new JsonObject();
		});

		server.route("family/getFormalMembers", c -> {
			synchronized (this) {
				Family f = family(c.user().family_id);
				JsonArray arr = new JsonArray();
				for (Account m : f.members) {
					arr.add(member(m, f));
				}
				return arr;
			}
		});
		server.route("family/getFamilyInfo", c -> {
			synchronized (this) {
				Family f = family(c.user().family_id);
				JsonObject o = new JsonObject();
				o.addProperty("id", f.id);
				o.addProperty("family_name", f.name);
				o.addProperty("genealogy", f.genealogy);
				o.addProperty("family_precepts", f.family_precepts);
				o.addProperty("family_photo", f.family_photo);
				o.addProperty("admin_id", f.admin_id);
				return o;
			}
		});
		server.route("family/configFamily", c -> {
			synchronized (this) {
				Family f = family(c.user().family_id);
				f.name = c.req("family_name");
				f.genealogy = c.p("genealogy") == null ? "" : c.p("genealogy");
				f.family_precepts = c.p("family_precepts") == null ? "" : c.p("family_precepts");
				String photo = idOrNull(c.p("family_photo"));
				if (photo != null) {
					f.family_photo = photo;
				}
				return new JsonObject();
			}
		});
		server.route("family/modifyMember", c -> {
			synchronized (this) {
				Account me = c.user();
				Family f = family(me.family_id);
				Account m = byId(c.i("id", 0));
				if (m == null || m.family_id != f.id) {
					throw new StubServer.ApiError("300001", "该成员不在您的家庭中");
				}
				if (c.p("display_name") != null) {
					m.display_name = c.p("display_name");
				}
				String img = idOrNull(c.p("display_img_id"));
				if (img != null) {
					m.display_img_id = img;
				}
				return member(m, f);
			}
		});
		server.route("Family/delFamilyMem", c -> {
			synchronized (this) {
				Account me = c.user();
				Family f = family(me.family_id);
				Account m = byId(c.i("id", 0));
				if (m == null || m.family_id != f.id) {
					throw new StubServer.ApiError("300001", "该成员不在您的家庭中");
				}
				if (f.admin_id != me.id) {
					throw new StubServer.ApiError("300002", "只有管理员可以删除家庭成员");
				}
				if (m == me) {
					throw new StubServer.ApiError("300003", "不能删除自己");
				}
				// The removed member starts a family of his own again; the old family's data stays there.
				Family own = new Family();
				own.id = nextFamilyId++;
				own.name = "我的家庭";
				own.admin_id = m.id;
				families.put(own.id, own);
				leave(m);
				m.add_user_id = m.id;
				m.display_name = null;
				m.display_img_id = null;
				join(m, own);
				return new JsonObject();
			}
		});
		server.route("service/family/addMember", c -> {
			synchronized (this) {
				Account me = c.user();
				String phone = c.req("to_add_phone");
				Account to = byPhone(phone);
				if (to != null && to.family_id == me.family_id) {
					throw new StubServer.ApiError("300004", "该用户已是您的家庭成员");
				}
				for (Invite i : invites) {
					if (i.family_id == me.family_id && i.to_phone.equals(phone) && "等待".equals(i.status)) {
						throw new StubServer.ApiError("300005", "已邀请过该用户，请等待对方处理");
					}
				}
				Invite i = new Invite();
				i.id = nextInviteId++;
				i.add_user_id = me.id;
				i.family_id = me.family_id;
				i.to_phone = phone;
				i.display_name = c.p("display_name");
				i.display_img_id = idOrNull(c.p("display_img_id"));
				invites.add(i);
				return inviteJson(i);
			}
		});
		server.route("service/family/getMyInviteHistory", c -> {
			synchronized (this) {
				Account me = c.user();
				JsonArray arr = new JsonArray();
				for (int k = invites.size() - 1; k >= 0; k--) {
					Invite i = invites.get(k);
					if (mine(i, me) && !i.hidden.contains(me.id)) {
						arr.add(inviteJson(i));
					}
				}
				return arr;
			}
		});
		server.route("service/family/dealMyInvite", c -> {
			synchronized (this) {
				Account me = c.user();
				Invite i = invite(c.i("id", 0), me);
				if (!i.to_phone.equals(me.login_name) || !"等待".equals(i.status)) {
					throw new StubServer.ApiError("300007", "该邀请已处理");
				}
				if ("1".equals(c.p("type"))) {
					Family f = family(i.family_id);
					if (me.family_id != f.id) {
						leave(me);
						me.add_user_id = i.add_user_id;
						me.display_name = i.display_name;
						me.display_img_id = i.display_img_id;
						join(me, f);
					}
					i.status = "通过";
				} else if ("2".equals(c.p("type"))) {
					i.status = "拒绝";
				} else {
					throw new StubServer.ApiError("100001", "参数错误 type");
				}
				return new JsonObject();
			}
		});
		server.route("service/family/cleanMyInviteById", c -> {
			synchronized (this) {
				Account me = c.user();
				Invite i = invite(c.i("id", 0), me);
				clean(i, me);
				return new JsonObject();
			}
		});
		server.route("service/family/cleanMyInviteHistory", c -> {
			synchronized (this) {
				Account me = c.user();
				for (Invite i : new ArrayList<>(invites)) {
					if (mine(i, me)) {
						clean(i, me);
					}
				}
				return new JsonObject();
			}
		});

		server.route("index.php/service/system/about", c -> new StubServer.Page(page("关于",
				"<p>家庭记事本 版本 " + (c.p("version") == null ? "1.0.0" : c.p("version")) + "</p>"
						+ "<p>一家人共用的记事、提醒和物品管理工具：记录家庭日记，设置提醒，管理家中物品，"
						+ "把闲置物品转让或捐赠给需要的人。</p>")));
		server.route("index.php/service/system/terms", c -> new StubServer.Page(page("用户协议",
				"<p>1. 用户注册时须提供本人真实有效的手机号码，并妥善保管自己的密码。</p>"
						+ "<p>2. 用户发布的记事、提醒、物品和转让信息由用户自己负责，不得含有违法内容。</p>"
						+ "<p>3. 家庭成员之间共享的内容仅对该家庭中被设置为可见的成员显示。</p>"
						+ "<p>4. 本服务会保存用户上传的图片和语音，仅用于向用户及其家庭成员展示。</p>")));
	}

	public Account byId(int id) {
		return accounts.get(id);
	}

	public Family family(int id) {
		return families.get(id);
	}

	public synchronized Account byPhone(String phone) {
		if (phone == null) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (a.login_name.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	/** The account's current nick name, or null for an unknown id. */
	public String nick(int userId) {
		Account a = accounts.get(userId);
		return a == null ? null : a.nick_name;
	}

	/** The User object the app parses at login and registration. */
	JsonObject user(Account a) {
		Family f = family(a.family_id);
		JsonObject o = new JsonObject();
		o.addProperty("id", a.id);
		o.addProperty("login_name", a.login_name);
		o.addProperty("user_phone", a.login_name);
		o.addProperty("nick_name", a.nick_name);
		o.addProperty("user_index", a.user_index);
		o.addProperty("user_family_id", a.family_id);
		o.addProperty("family_name", f == null ? null : f.name);
		return o;
	}

	/** One FamilyMemberInfo. Every member has an account, so type is "1" and user_id is set. */
	private JsonObject member(Account m, Family f) {
		JsonObject o = new JsonObject();
		o.addProperty("id", m.id);
		o.addProperty("user_id", String.valueOf(m.id));
		o.addProperty("family_id", f.id);
		o.addProperty("type", "1");
		o.addProperty("nick_name", m.nick_name);
		o.addProperty("display_name", m.display_name == null ? m.nick_name : m.display_name);
		o.addProperty("display_img_id", m.display_img_id);
		o.addProperty("seize_tel", m.login_name);
		o.addProperty("login_name", m.login_name);
		o.addProperty("add_user_id", String.valueOf(m.add_user_id));
		o.addProperty("actor", f.admin_id == m.id ? 1 : 0);
		o.addProperty("user_index", m.user_index);
		return o;
	}

	/** One AddfamilyBean. */
	private JsonObject inviteJson(Invite i) {
		Account from = byId(i.add_user_id);
		Account to = byPhone(i.to_phone);
		JsonObject o = new JsonObject();
		o.addProperty("id", i.id);
		o.addProperty("add_user_id", i.add_user_id);
		o.addProperty("add_user_name", from == null ? null : from.nick_name);
		o.addProperty("to_user_name", i.display_name != null && !i.display_name.isEmpty() ? i.display_name
				: to != null ? to.nick_name : i.to_phone);
		o.addProperty("to_phone", i.to_phone);
		o.addProperty("family_id", i.family_id);
		o.addProperty("status", i.status);
		return o;
	}

	private boolean mine(Invite i, Account me) {
		return i.add_user_id == me.id || i.to_phone.equals(me.login_name);
	}

	private Invite invite(int id, Account me) throws StubServer.ApiError {
		for (Invite i : invites) {
			if (i.id == id && mine(i, me)) {
				return i;
			}
		}
		throw new StubServer.ApiError("300006", "邀请不存在");
	}

	/** Removes the row from the user's history; a pending invite its sender removes is withdrawn. */
	private void clean(Invite i, Account me) {
		if (i.add_user_id == me.id && "等待".equals(i.status)) {
			invites.remove(i);
		} else {
			i.hidden.add(me.id);
		}
	}

	/** The last code sent to the phone and not yet used, as its SMS shows it; null for none. */
	public synchronized String sentCode(String tel) {
		return verifyCodes.get(tel);
	}

	private void checkCode(String tel, String code) throws StubServer.ApiError {
		String expected = verifyCodes.get(tel);
		if (expected == null || !expected.equals(code == null ? null : code.trim())) {
			throw new StubServer.ApiError("200005", "验证码错误");
		}
		verifyCodes.remove(tel);
	}

	/** Adds the account to the family with the lowest user_index no member holds. */
	private void join(Account a, Family f) {
		int index = 0;
		boolean used = true;
		while (used) {
			used = false;
			for (Account m : f.members) {
				if (m.user_index == index) {
					used = true;
					index++;
					break;
				}
			}
		}
		a.user_index = index;
		a.family_id = f.id;
		f.members.add(a);
	}

	private void leave(Account a) {
		Family old = family(a.family_id);
		if (old == null) {
			return;
		}
		old.members.remove(a);
		if (old.admin_id == a.id && !old.members.isEmpty()) {
			old.admin_id = old.members.get(0).id;
		}
	}

	/** A file id as sent by the app, or null for none (absent, empty or the text "null"). */
	static String idOrNull(String s) {
		return s == null || s.trim().isEmpty() || "null".equals(s.trim()) ? null : s.trim();
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
				+ body + "</body></html>";
	}
}
