/*
 * Stand-in for the app's back end, the server under UrlValues.BASE_URL (systemSetting.properties:
 * http://127.0.0.1:10080/app), which can't be had. A small JDK HTTP server that answers every path
 * the app calls from seed.json (beside this file) and its own in-memory state. The SMS gateway is
 * replaced by the log: a validation code is written to System.out. Money enters a wallet only
 * through credit(...), called in-process by a test.
 * Run: java -cp <classes>:gson-2.10.1.jar server.WzcServer   (port: -Dwzc.port=10080)
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WzcServer {
	static final String CONTEXT = "/app";
	static final String OK = "ic0001", NOT_LOGGED_IN = "ic0002", FAIL = "ec00001", NO_DOCUMENTS = "ec00025";
	static final Gson GSON = new Gson();

	/** A refusal: answered as the envelope's status with success "false". */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String msg) {
			this(FAIL, msg);
		}

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** One request: its path, form or multipart parameters, uploaded file and session. */
	class Req {
		final HttpExchange ex;
		final String path;
		final Map<String, String> params = new HashMap<>();
		byte[] file;
		String sessionId;

		Req(HttpExchange ex, String path) {
			this.ex = ex;
			this.path = path;
		}

		/** The trimmed parameter, "" when absent. */
		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		/** The parameter as sent (passwords), "" when absent. */
		String raw(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** Absolute base of the URLs the server hands out, from the request's Host. */
		String base() {
			String host = ex.getRequestHeaders().getFirst("Host");
			return "http://" + (host == null ? "127.0.0.1:" + port() : host) + CONTEXT;
		}

		String boundUserId() {
			return sessionId == null ? null : sessions.get(sessionId);
		}

		/** The user bound to this request's session; ic0002 when there is none. */
		Api.User user() {
			Api.User user = api.users.get(boundUserId());
			if (user == null) {
				throw new Fail(NOT_LOGGED_IN, "您还未登录,请先登录");
			}
			if (!p("userId").isEmpty() && !p("userId").equals(user.id)) {
				throw new Fail("用户信息不一致,请重新登录");
			}
			return user;
		}

		void bind(Api.User user) {
			if (sessionId == null) {
				throw new Fail(NOT_LOGGED_IN, "会话已失效,请重试");
			}
			sessions.put(sessionId, user.id);
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/** Session id to bound user id ("" while unbound). */
	private final Map<String, String> sessions = new HashMap<>();
	final Api api;

	private WzcServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		api = new Api();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(CONTEXT, this::handle);
		http.setExecutor(pool);
	}

	public static void main(String[] args) throws IOException {
		WzcServer server = start(Integer.getInteger("wzc.port", 10080));
		System.out.println("WzcServer listening on http://127.0.0.1:" + server.port() + CONTEXT);
	}

	/** Starts a server on 127.0.0.1:port (0 picks a free port) with fresh state from seed.json. */
	public static WzcServer start(int port) throws IOException {
		WzcServer server = new WzcServer(port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Adds money to the wallet of the user registered with phone: the only way money enters. */
	public synchronized void credit(String phone, String amount) {
		api.credit(phone, new BigDecimal(amount));
	}

	/** The last validation code "sent" to phone, or null. */
	public synchronized String lastCode(String phone) {
		return api.lastCodes.get(phone);
	}

	/** Makes versionCode the latest version that /sys/updateVersion offers; returns the one before. */
	public synchronized String latestVersion(String versionCode) {
		return api.seed.version.put("versionCode", versionCode);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
			Req r = new Req(ex, path);
			synchronized (this) {
				parse(r);
				if (path.equals("/sys/serverTime")) {
					String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
					send(ex, 200, "text/plain; charset=UTF-8", now.getBytes(StandardCharsets.UTF_8));
					return;
				}
				if (path.startsWith("/img/") || path.startsWith("/upload/")) {
					byte[] image = path.startsWith("/img/") ? api.carImage(path) : api.uploaded(path, r.boundUserId());
					send(ex, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
					return;
				}
				if (path.equals(api.seed.version.get("downloadUrl"))) {
					send(ex, 200, "application/vnd.android.package-archive", api.updatePackage());
					return;
				}
				Api.Handler handler = api.routes.get(path);
				if (handler == null && !path.equals("/sys/getSession")) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				JsonObject status = new JsonObject();
				JsonObject envelope = new JsonObject();
				envelope.add("status", status);
				try {
					Object data = handler == null ? newSession(r) : handler.handle(r);
					status.addProperty("code", OK);
					status.addProperty("msg", "成功");
					status.addProperty("success", "true");
					envelope.add("data", GSON.toJsonTree(data == null ? Map.of() : data));
				} catch (Fail f) {
					status.addProperty("code", f.code);
					status.addProperty("msg", f.getMessage());
					status.addProperty("success", "false");
				}
				System.out.println("[wzc] " + path + " -> " + status.get("code").getAsString());
				send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Map<String, String> newSession(Req r) {
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(id, "");
		r.ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		return Map.of("jsessionId", id);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (IllegalStateException alreadySent) {
			// headers went out before the failure; nothing more can be said
		}
	}

	/** Reads the session cookie, the query string and the form or multipart body. */
	private void parse(Req r) throws IOException {
		List<String> cookies = r.ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String cookie : header.split(";")) {
					String[] kv = cookie.trim().split("=", 2);
					if (r.sessionId == null && kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) {
						r.sessionId = kv[1];
					}
				}
			}
		}
		form(r, r.ex.getRequestURI().getRawQuery());
		byte[] body = r.ex.getRequestBody().readAllBytes();
		String type = r.ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(r, body, type);
		} else {
			form(r, new String(body, StandardCharsets.UTF_8));
		}
	}

	private static void form(Req r, String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			r.params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");

	/** Splits a multipart/form-data body: text fields into params, the file part "pic" into file. */
	private static void multipart(Req r, byte[] body, String type) {
		Matcher b = BOUNDARY.matcher(type);
		if (!b.find()) {
			return;
		}
		// ISO-8859-1 maps every byte to one char and back, so file bytes survive the split.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			Matcher name = NAME.matcher(part.substring(0, head));
			if (!name.find()) {
				continue;
			}
			String value = part.substring(head + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (name.group(1).equals("pic")) {
				r.file = bytes;
			} else {
				r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
