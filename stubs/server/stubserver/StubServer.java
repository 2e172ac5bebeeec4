package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that keeps its state in memory. Every API answer
 * is the envelope ApiClient parses: {"status":0,"data":{"BIZDATA":{"result":...}}}, or a non-zero status with
 * {"data":{"ERROR":{"error_code":...,"error_info":...}}}. The area modules (Accounts, ...) register their paths.
 * Paths are matched after folding repeated slashes, as a web server does.
 */
public class StubServer {
	public interface Api {
		Object call(Call c) throws ApiError;
	}

	/** An API error: the code and message the app shows. */
	public static class ApiError extends Exception {
		public final String code;

		public ApiError(String code, String info) {
			super(info);
			this.code = code;
		}
	}

	/** A stored upload. */
	public static class StoredFile {
		public int id;
		public String name;
		public byte[] bytes;
	}

	/** A multipart file part. */
	public static class Upload {
		public String fileName;
		public byte[] bytes;
	}

	public static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final Map<String, Api> routes = new HashMap<>();
	/** session id -> user id */
	final Map<String, Integer> sessions = new ConcurrentHashMap<>();
	public final Map<Integer, StoredFile> files = new ConcurrentHashMap<>();
	/** user id -> file id of the user's avatar */
	public final Map<Integer, Integer> headImages = new ConcurrentHashMap<>();
	private int nextFileId = 1;
	private HttpServer http;

	public final Accounts accounts;
	/** The goods module: items, listings and chats, which Exchange reads. */
	Goods goods;

	public StubServer() {
		accounts = new Accounts(this);
		route("OrdFile/upload", c -> {
			c.user();
			Upload u = c.upload("param");
			if (u == null) {
				throw new ApiError("100001", "没有上传文件");
			}
			StoredFile f = storeFile(u.fileName, u.bytes);
			JsonObject o = new JsonObject();
			o.addProperty("file_id", f.id);
			return o;
		});
		Modules.registerAll(this);
	}

	public synchronized StoredFile storeFile(String name, byte[] bytes) {
		StoredFile f = new StoredFile();
		f.id = nextFileId++;
		f.name = name;
		f.bytes = bytes;
		files.put(f.id, f);
		return f;
	}

	/** Registers an API path (without a leading slash), e.g. "service/users/login". */
	public void route(String path, Api api) {
		routes.put(path, api);
	}

	public synchronized StubServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
		return this;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL the app's ApiClient.HOST setting takes, ending in "/". */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			if (path.startsWith("/")) {
				path = path.substring(1);
			}
			if (path.startsWith("getimg/") || path.startsWith("getheaderimg/")) {
				serveFile(ex, path);
				return;
			}
			Api api = routes.get(path);
			if (api == null) {
				send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Call c = new Call(this, ex);
			JsonObject env = new JsonObject();
			JsonObject data = new JsonObject();
			try {
				Object result = api.call(c);
				if (result instanceof Page) {
					send(ex, 200, "text/html; charset=utf-8", ((Page) result).html.getBytes(StandardCharsets.UTF_8));
					return;
				}
				JsonObject biz = new JsonObject();
				biz.add("result", result == null ? JsonNull.INSTANCE
						: result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
				env.addProperty("status", 0);
				data.add("BIZDATA", biz);
			} catch (ApiError e) {
				JsonObject err = new JsonObject();
				err.addProperty("error_code", e.code);
				err.addProperty("error_info", e.getMessage());
				env.addProperty("status", 1);
				data.add("ERROR", err);
			}
			env.add("data", data);
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.indexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String base = dot < 0 ? name : name.substring(0, dot);
		StoredFile f = null;
		try {
			if (path.startsWith("getheaderimg/")) {
				Integer id = headImages.get(Integer.parseInt(base));
				f = id == null ? null : files.get(id);
			} else {
				int us = base.indexOf('_');
				f = files.get(Integer.parseInt(us < 0 ? base : base.substring(0, us)));
			}
		} catch (NumberFormatException e) {
			f = null;
		}
		if (f == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, name.endsWith(".mp3") ? "audio/mpeg" : "image/jpeg", f.bytes);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** A plain HTML page answered as is (the about and terms pages). */
	public static class Page {
		final String html;

		public Page(String html) {
			this.html = html;
		}
	}

	/** One request: its parameters (query, form or multipart text parts), uploads and session. */
	public static class Call {
		private final StubServer server;
		public final HttpExchange exchange;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, Upload> uploads = new LinkedHashMap<>();
		private String sessionId;

		Call(StubServer server, HttpExchange ex) throws IOException {
			this.server = server;
			this.exchange = ex;
			parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
			String cookies = ex.getRequestHeaders().getFirst("Cookie");
			if (cookies != null) {
				for (String kv : cookies.split(";")) {
					String[] p = kv.trim().split("=", 2);
					if (p.length == 2 && p[0].equals("SID")) {
						sessionId = p[1];
					}
				}
			}
		}

		/** A parameter, or null when absent (a bare name without "=" is absent too). */
		public String p(String name) {
			return params.get(name);
		}

		/** A parameter that must be there and not be empty. */
		public String req(String name) throws ApiError {
			String v = params.get(name);
			if (v == null || v.trim().isEmpty()) {
				throw new ApiError("100001", "缺少参数 " + name);
			}
			return v;
		}

		public int i(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		public Upload upload(String name) {
			return uploads.get(name);
		}

		/** The logged-in account, or error 000001 when the request has no valid session. */
		public Accounts.Account user() throws ApiError {
			Integer id = sessionId == null ? null : server.sessions.get(sessionId);
			Accounts.Account a = id == null ? null : server.accounts.byId(id);
			if (a == null) {
				throw new ApiError("000001", "请先登录");
			}
			return a;
		}

		/** Starts a session for the account and sets its cookie. */
		public void login(Accounts.Account a) {
			String sid = UUID.randomUUID().toString().replace("-", "");
			server.sessions.put(sid, a.id);
			exchange.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
		}

		public void logout() {
			if (sessionId != null) {
				server.sessions.remove(sessionId);
			}
		}

		private void parseForm(String s) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String kv : s.split("&")) {
				int eq = kv.indexOf('=');
				if (eq < 0) {
					continue;
				}
				params.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			String delim = "--" + boundary;
			for (String part : text.split(java.util.regex.Pattern.quote(delim))) {
				int headEnd = part.indexOf("\r\n\r\n");
				if (headEnd < 0) {
					continue;
				}
				String head = part.substring(0, headEnd);
				String content = part.substring(headEnd + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				String name = attr(head, "name");
				if (name == null) {
					continue;
				}
				String fileName = attr(head, "filename");
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (fileName != null) {
					Upload u = new Upload();
					u.fileName = fileName;
					u.bytes = bytes;
					uploads.put(name, u);
				} else {
					params.put(name, new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		private static String attr(String head, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** Starts the server alone: java stubserver.StubServer [port] (default 8080). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = new StubServer().start(port);
		System.out.println("stub server listening on " + s.baseUrl());
	}
}
