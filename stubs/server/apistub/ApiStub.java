/*
 * Stand-in for the app's API server (test scope). A small HTTP server on 127.0.0.1 and a
 * free port, context /api/1, answering every call the app makes
 * from in-memory state seeded from seed.json beside this file. Tests and the launcher call
 * start() once per JVM before any app class loads; it sets the system property "api.url".
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ApiStub {

	private static final String CONTEXT = "/api/1";

	/** Method and path pattern (relative to /api/1; * is one segment) of every endpoint. */
	private static final String[][] ROUTES = {
		{"GET", "godPanelFT/*"},
		{"POST", "appUser/login"},
		{"POST", "appUser/lastConnection/*"},
		{"GET", "appUser/status/*"},
		{"POST", "appUser/signup"},
		{"PUT", "appUser/resetPassword/*"},
		{"PUT", "appUser/password/*"},
		{"GET", "fullProfile/*"},
		{"POST", "sendProfile"},
		{"GET", "paymentDetail/*"},
		{"POST", "sendPayment"},
		{"PUT", "putPayment/*"},
		{"POST", "advertisements"},
		{"GET", "getPoll/*"},
		{"GET", "getFairtimePoll"},
		{"PUT", "putVideo/*/*"},
		{"POST", "sendPoll"},
		{"POST", "afterPoll"},
		{"GET", "payments/*/*/*/*"},
		{"GET", "countAppUserRetargetings/*"},
		{"GET", "lastIdRetargeting/*"},
		{"GET", "allRetargetings/*"},
		{"PUT", "sendViewRetargeting/*/*"},
		{"POST", "sendRetargetingURL/*/*"},
		{"GET", "Zapp/*"},
		{"GET", "img/*"},
	};

	/** Routes whose body is a JSON object (else 400). */
	private static final List<String> WITH_BODY = List.of("appUser/login", "appUser/signup", "appUser/password/*",
			"sendProfile", "sendPayment", "putPayment/*", "advertisements", "sendPoll", "afterPoll");

	private static String base;
	private static int failStatus;
	private static final List<String> LOG = new ArrayList<>();
	private static Store store;
	private static volatile boolean offline;

	private ApiStub() {
	}

	// ---- for tests and the launcher ------------------------------------------------------

	/** Starts the server once (later calls only return the URL); sets and returns "api.url". */
	public static synchronized String start() {
		if (base == null) {
			HttpServer[] made = new HttpServer[1];
			IOException[] failed = new IOException[1];
			// Started from a daemon thread, so the server's own dispatcher thread is a daemon
			// too and never keeps the JVM alive.
			Thread t = new Thread(() -> {
				try {
					HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
					server.createContext("/", ApiStub::handle);
					server.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread w = new Thread(r, "apistub");
						w.setDaemon(true);
						return w;
					}));
					server.start();
					made[0] = server;
				} catch (IOException e) {
					failed[0] = e;
				}
			}, "apistub-start");
			t.setDaemon(true);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}
			if (made[0] == null) {
				throw new IllegalStateException("API stand-in did not start", failed[0]);
			}
			base = "http://127.0.0.1:" + made[0].getAddress().getPort() + CONTEXT;
			store = new Store(base, LOG);
			store.log("started at " + base);
		}
		System.setProperty("api.url", base);
		return base;
	}

	/** Puts all state back to the seed and clears the log. */
	public static synchronized void reset() {
		offline = false;
		LOG.clear();
		failStatus = 0;
		store = new Store(base, LOG);
	}

	/** While set, every request is dropped unanswered, as when the network is down; reset() clears it. */
	public static synchronized void setOffline(boolean down) {
		offline = down;
	}

	/** The id of the user with that email (case-insensitive), or -1. */
	public static synchronized int userId(String email) {
		ObjectNode u = store().userByEmail(email);
		return u == null ? -1 : u.get("app_user_id").getIntValue();
	}

	/** Sets the setting ft_max_daily_money (the DAY_LIMIT_MONEY threshold). */
	public static synchronized void setMaxDailyMoney(double money) {
		store().settingsNode().put("ft_max_daily_money", money);
	}

	/** While above 0, every request is answered with this status and a bare text body (as by a gateway); reset() clears it. */
	public static synchronized void setFailStatus(int status) {
		failStatus = status;
	}

	/** A copy of the log: requests ("GET /api/1/... -> 200"), "MAIL to <email>: password <pw>", payments. */
	public static synchronized List<String> log() {
		store();
		return new ArrayList<>(LOG);
	}

	/** The last password mailed (signup, reset) to that email, or null. */
	public static synchronized String mailedPassword(String email) {
		store();
		for (int i = LOG.size() - 1; i >= 0; i--) {
			String prefix = "MAIL to " + email + ": password ";
			if (LOG.get(i).regionMatches(true, 0, prefix, 0, prefix.length())) {
				return LOG.get(i).substring(prefix.length());
			}
		}
		return null;
	}

	/** A user's stored fields (email, password, locked, mobile_token, is_renfe, nif, ...), or null. */
	public static synchronized Map<String, Object> user(int userId) {
		return map(store().users.get(userId));
	}

	/** The user's stored profile (as /fullProfile answers it), or null. */
	public static synchronized Map<String, Object> profile(int userId) {
		return map(store().profiles.get(userId));
	}

	/** The user's payment details (name, surname, nif, iban, app_user_id), or null. */
	public static synchronized Map<String, Object> paymentDetails(int userId) {
		return map(store().paymentDetails.get(userId));
	}

	/** The user's payments, newest first (money, brand, campaign, created_at, balance, type). */
	public static synchronized List<Map<String, Object>> payments(int userId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (ObjectNode p : store().payments.getOrDefault(userId, Collections.emptyList())) {
			out.add(0, map(p));
		}
		return out;
	}

	/** The user's retargetings, newest first (retargeting_id, campaign_id, brand, ..., status, clicks). */
	public static synchronized List<Map<String, Object>> retargetings(int userId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (ObjectNode r : store().retargetings) {
			if (r.get("app_user_id").getIntValue() == userId) {
				out.add(0, map(r));
			}
		}
		return out;
	}

	/** The user's engagements in the order opened (offer_id, campaign_id, viewed, paid, closed, answers). */
	public static synchronized List<Map<String, Object>> engagements(int userId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (ObjectNode e : store().engagements) {
			if (e.get("app_user_id").getIntValue() == userId) {
				out.add(map(e));
			}
		}
		return out;
	}

	// ---- internals -----------------------------------------------------------------------

	private static Store store() {
		if (store == null) {
			store = new Store(base, LOG);
		}
		return store;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(JsonNode node) {
		return node == null ? null : Store.MAPPER.convertValue(node, Map.class);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			if (offline) {
				return;
			}
			String raw = ex.getRequestURI().getRawPath();
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			Store.Reply reply;
			synchronized (ApiStub.class) {
				try {
					reply = failStatus > 0 ? Store.text(failStatus, "Error " + failStatus) : route(ex.getRequestMethod(), raw, body);
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = Store.text(500, "Internal error in the stand-in: " + e);
				}
				store().log(ex.getRequestMethod() + " " + raw + " -> " + reply.status);
			}
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, reply.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply.body);
			}
		} finally {
			ex.close();
		}
	}

	private static Store.Reply route(String method, String rawPath, byte[] bodyBytes) {
		if (!rawPath.startsWith(CONTEXT + "/")) {
			return Store.text(404, "Not found");
		}
		String[] seg = rawPath.substring(CONTEXT.length() + 1).split("/", -1);
		for (int i = 0; i < seg.length; i++) {
			seg[i] = decodeSegment(seg[i]);
		}
		String pattern = null;
		boolean methodOk = false;
		for (String[] r : ROUTES) {
			if (matches(r[1], seg)) {
				pattern = r[1];
				if (r[0].equals(method)) {
					methodOk = true;
					break;
				}
			}
		}
		if (pattern == null) {
			return Store.text(404, "Not found");
		}
		if (!methodOk) {
			return Store.text(405, "Method not allowed");
		}
		JsonNode body = null;
		if (WITH_BODY.contains(pattern)) {
			try {
				body = Store.MAPPER.readTree(decode(bodyBytes));
			} catch (IOException | RuntimeException e) {
				body = null;
			}
			if (body == null || !body.isObject()) {
				return Store.text(400, "Bad request: the body is not a JSON object");
			}
		}
		Store s = store();
		switch (pattern) {
			case "godPanelFT/*": return s.settings(id(seg[1]));
			case "appUser/login": return s.login(body);
			case "appUser/lastConnection/*": return s.lastConnection(id(seg[2]));
			case "appUser/status/*": return s.status(id(seg[2]));
			case "appUser/signup": return s.signup(body);
			case "appUser/resetPassword/*": return s.resetPassword(seg[2]);
			case "appUser/password/*": return s.password(id(seg[2]), body);
			case "fullProfile/*": return s.fullProfile(id(seg[1]));
			case "sendProfile": return s.sendProfile(body);
			case "paymentDetail/*": return s.paymentDetail(id(seg[1]));
			case "sendPayment": return s.sendPayment(body);
			case "putPayment/*": return s.storePayment(id(seg[1]), body);
			case "advertisements": return s.advertisements(body);
			case "getPoll/*": return s.getPoll(id(seg[1]));
			case "getFairtimePoll": return s.fairtimePoll();
			case "putVideo/*/*": return s.putVideo(id(seg[1]), id(seg[2]));
			case "sendPoll": return s.poll(body, true);
			case "afterPoll": return s.poll(body, false);
			case "payments/*/*/*/*": return s.payments(id(seg[4]));
			case "countAppUserRetargetings/*": return s.countRetargetings(id(seg[1]));
			case "lastIdRetargeting/*": return s.lastRetargeting(id(seg[1]));
			case "allRetargetings/*": return s.allRetargetings(id(seg[1]));
			case "sendViewRetargeting/*/*": return s.viewRetargeting(id(seg[1]), id(seg[2]));
			case "sendRetargetingURL/*/*": return s.clickRetargeting(id(seg[1]), id(seg[2]));
			case "Zapp/*": return s.zapp(seg[1]);
			case "img/*": return s.image(seg[1]);
			default: throw new IllegalStateException(pattern);
		}
	}

	private static boolean matches(String pattern, String[] seg) {
		String[] p = pattern.split("/");
		if (p.length != seg.length) {
			return false;
		}
		for (int i = 0; i < p.length; i++) {
			if (!p[i].equals("*") && !p[i].equals(seg[i])) {
				return false;
			}
		}
		return true;
	}

	/** A path id; anything that is not an integer matches nothing (so answers 404). */
	private static int id(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Percent-decodes one path segment as UTF-8. Raw non-ASCII characters that arrived as
	 * single bytes (read as ISO-8859-1) are taken as those bytes, so raw UTF-8 decodes too.
	 */
	static String decodeSegment(String raw) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c == '%' && i + 2 < raw.length() && Character.digit(raw.charAt(i + 1), 16) >= 0 && Character.digit(raw.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c <= 0xFF) {
				b.write(c);
			} else {
				int cp = raw.codePointAt(i);
				b.writeBytes(new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8));
				i += Character.charCount(cp) - 1;
			}
		}
		return decode(b.toByteArray());
	}

	/** UTF-8, or ISO-8859-1 when the bytes are not valid UTF-8. */
	static String decode(byte[] bytes) {
		try {
			return StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}
}
