/*
 * Stand-in for the app's API server (test scope): the in-memory state, seeded from
 * seed.json, and the rules each endpoint answers by.
 * Not thread-safe by itself: ApiStub calls it while holding the ApiStub class lock.
 */
package apistub;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class Store {

	/** One answer: status, content type and body bytes (never empty). */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static final ObjectMapper MAPPER = new ObjectMapper();
	/** The zone the app parses payment dates in. */
	static final ZoneOffset ZONE = ZoneOffset.ofHours(1);
	private static final String[] PROFILE_KEYS = {"address", "phone", "birthday", "app_user_id", "profile_id", "zip_code", "profile_option"};
	private static final String PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String base;
	private final List<String> log;

	private final ObjectNode settings;
	private final JsonNode ownPoll;
	private final JsonNode zapp;
	private final Map<Integer, JsonNode> campaigns = new LinkedHashMap<>();
	private final Map<Integer, JsonNode> offers = new LinkedHashMap<>();
	private final Map<Integer, Integer> offerCampaign = new LinkedHashMap<>();
	private final Set<String> images = new HashSet<>();

	final Map<Integer, ObjectNode> users = new LinkedHashMap<>();
	final Map<Integer, ObjectNode> profiles = new LinkedHashMap<>();
	final Map<Integer, ObjectNode> paymentDetails = new LinkedHashMap<>();
	final Map<Integer, Integer> lister = new LinkedHashMap<>();
	final List<ObjectNode> engagements = new ArrayList<>();
	final Map<Integer, List<ObjectNode>> payments = new LinkedHashMap<>();
	final List<ObjectNode> retargetings = new ArrayList<>();
	private int nextUserId = 1;
	private int nextProfileId = 1;
	private int nextRetargetingId = 1;

	/** Loads seed.json; base is "http://127.0.0.1:port/api/1" (null before the server started). */
	Store(String base, List<String> log) {
		this.base = base;
		this.log = log;
		JsonNode seed;
		try (InputStream in = ApiStub.class.getResourceAsStream("seed.json")) {
			if (in == null) {
				throw new IllegalStateException("apistub/seed.json not on the class path");
			}
			seed = MAPPER.readTree(in);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read apistub/seed.json", e);
		}
		settings = (ObjectNode) seed.get("settings");
		ownPoll = seed.get("own_poll");
		zapp = seed.get("zapp");
		for (JsonNode u : seed.path("users")) {
			ObjectNode user = newUser(u.get("email").getTextValue());
			user.put("password", u.get("password").getTextValue());
			user.put("locked", u.path("locked").getBooleanValue());
		}
		for (JsonNode c : seed.get("campaigns")) {
			int cid = c.get("campaign_id").getIntValue();
			campaigns.put(cid, c);
			images.add(c.get("image").getTextValue());
			images.add(c.get("retargeting").get("filename").getTextValue());
			for (JsonNode o : c.get("offers")) {
				offers.put(o.get("offer_id").getIntValue(), o);
				offerCampaign.put(o.get("offer_id").getIntValue(), cid);
			}
		}
		for (JsonNode list : zapp) {
			for (JsonNode v : list) {
				images.add(v.get("urlThumbnail").getTextValue());
			}
		}
	}

	// ---- answers -------------------------------------------------------------------------

	static Reply text(int status, String s) {
		return new Reply(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Reply json(int status, JsonNode node) {
		try {
			return new Reply(status, "application/json; charset=UTF-8", MAPPER.writeValueAsBytes(node));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static Reply ok() {
		return text(200, "OK");
	}

	static ObjectNode object() {
		return MAPPER.createObjectNode();
	}

	static ArrayNode array() {
		return MAPPER.createArrayNode();
	}

	// ---- helpers -------------------------------------------------------------------------

	void log(String line) {
		System.out.println("[apistub] " + line);
		log.add(line);
	}

	/** "brand1.png" → {base}/img/brand1.png; absolute URLs stay. */
	String img(String name) {
		return name == null || name.contains("://") ? name : base + "/img/" + name;
	}

	/** "video/spot1.mp4" → {base}/video/spot1.mp4; absolute URLs stay. */
	String url(String path) {
		return path == null || path.contains("://") ? path : base + "/" + path;
	}

	ObjectNode userByEmail(String email) {
		if (email == null) {
			return null;
		}
		for (ObjectNode u : users.values()) {
			if (u.get("email").getTextValue().equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	private ObjectNode newUser(String email) {
		ObjectNode u = object();
		u.put("app_user_id", nextUserId);
		u.put("email", email);
		u.put("password", "");
		u.put("locked", false);
		users.put(nextUserId++, u);
		return u;
	}

	private String mailNewPassword(ObjectNode user) {
		StringBuilder pw = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			pw.append(PASSWORD_CHARS.charAt(RANDOM.nextInt(PASSWORD_CHARS.length())));
		}
		user.put("password", pw.toString());
		log("MAIL to " + user.get("email").getTextValue() + ": password " + pw);
		return pw.toString();
	}

	private static boolean hasPoll(JsonNode campaign) {
		return campaign.path("poll").path("questions").size() > 0;
	}

	static String now() {
		return LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + ".0";
	}

	private static String normIban(JsonNode iban) {
		return iban == null || iban.isNull() ? "" : iban.asText().replace(" ", "").toUpperCase(Locale.ROOT);
	}

	/** The latest engagement of (user, offer), or null. */
	ObjectNode engagement(int uid, int oid) {
		for (int i = engagements.size() - 1; i >= 0; i--) {
			ObjectNode e = engagements.get(i);
			if (e.get("app_user_id").getIntValue() == uid && e.get("offer_id").getIntValue() == oid) {
				return e;
			}
		}
		return null;
	}

	/** The engagement a request about an offer addresses: the latest of lister[offer]. */
	private ObjectNode listedEngagement(int oid) {
		Integer uid = lister.get(oid);
		return uid == null ? null : engagement(uid, oid);
	}

	/** Pays the offer's bid to the engagement's user, once, and creates the retargeting. */
	private void complete(ObjectNode eng) {
		if (eng.get("paid").getBooleanValue() || eng.get("closed").getBooleanValue()) {
			return;
		}
		int uid = eng.get("app_user_id").getIntValue();
		int oid = eng.get("offer_id").getIntValue();
		JsonNode offer = offers.get(oid);
		JsonNode campaign = campaigns.get(offerCampaign.get(oid));
		double bid = offer.get("bid").getDoubleValue();
		List<ObjectNode> list = payments.computeIfAbsent(uid, k -> new ArrayList<>());
		double before = list.isEmpty() ? 0 : list.get(list.size() - 1).get("balance").getDoubleValue();
		ObjectNode paid = object();
		paid.put("money", bid);
		paid.put("brand", campaign.get("brand").getTextValue());
		paid.put("campaign", img(campaign.get("image").getTextValue()));
		paid.put("created_at", now());
		paid.put("balance", Math.round((before + bid) * 100) / 100.0);
		paid.put("type", "ENGAGEMENT");
		list.add(paid);
		JsonNode t = campaign.get("retargeting");
		ObjectNode r = object();
		r.put("retargeting_id", nextRetargetingId++);
		r.put("app_user_id", uid);
		r.put("campaign_id", campaign.get("campaign_id").getIntValue());
		r.put("brand", t.get("brand").getTextValue());
		r.put("description", t.get("description").getTextValue());
		r.put("filename", img(t.get("filename").getTextValue()));
		r.put("url", url(t.get("url").getTextValue()));
		r.put("status", "NOT_VIEWED");
		r.put("clicks", 0);
		retargetings.add(r);
		eng.put("paid", true);
		log("PAID user " + uid + " offer " + oid + ": " + bid + ", retargeting " + r.get("retargeting_id"));
	}

	private static ObjectNode retargetingOut(ObjectNode r) {
		ObjectNode o = object();
		for (String k : new String[] {"retargeting_id", "brand", "description", "filename", "url", "status"}) {
			o.put(k, r.get(k));
		}
		return o;
	}

	ObjectNode settingsNode() {
		return settings;
	}

	static Reply noUser() {
		return text(404, "User does not exist");
	}

	// ---- settings and account ------------------------------------------------------------

	Reply settings(int id) {
		return id == 1 ? json(200, settings) : text(404, "Settings not found");
	}

	Reply login(JsonNode body) {
		ObjectNode u = userByEmail(body.path("email").getTextValue());
		if (u == null) {
			return noUser();
		}
		if (!u.get("password").getTextValue().equals(body.path("password").getTextValue())) {
			return text(401, "Wrong password");
		}
		if (body.has("mobile_token")) {
			u.put("mobile_token", body.get("mobile_token"));
		}
		ObjectNode r = object();
		r.put("app_user_id", u.get("app_user_id").getIntValue());
		r.put("email", u.get("email").getTextValue());
		return json(200, r);
	}

	Reply lastConnection(int uid) {
		ObjectNode u = users.get(uid);
		if (u == null) {
			return noUser();
		}
		u.put("last_connection", now());
		return ok();
	}

	/** The computed status name, or null for an unknown user. */
	String statusOf(int uid) {
		ObjectNode u = users.get(uid);
		if (u == null) {
			return null;
		}
		if (u.get("locked").getBooleanValue()) {
			return "LOCKED";
		}
		if (!paymentDetails.containsKey(uid)) {
			return "NOT_PAYMENT_DETAILS";
		}
		String today = now().substring(0, 10);
		double sum = 0;
		for (ObjectNode p : payments.getOrDefault(uid, Collections.emptyList())) {
			if ("ENGAGEMENT".equals(p.get("type").getTextValue()) && p.get("created_at").getTextValue().startsWith(today)) {
				sum += p.get("money").getDoubleValue();
			}
		}
		if (sum >= settings.get("ft_max_daily_money").getDoubleValue()) {
			return "DAY_LIMIT_MONEY";
		}
		return "NOT_LOCKED";
	}

	Reply status(int uid) {
		String s = statusOf(uid);
		return s == null ? noUser() : text(200, s);
	}

	Reply signup(JsonNode body) {
		String email = body.path("email").getTextValue();
		if (email == null || email.trim().isEmpty()) {
			return text(400, "email missing");
		}
		if (userByEmail(email) != null) {
			return text(409, "DuplicateJSONException: email already registered");
		}
		ObjectNode u = newUser(email.trim());
		for (String k : new String[] {"mobile_token", "mobile_device", "is_renfe", "tarjeta_renfe", "device_id", "nif", "parental_authorization"}) {
			if (body.has(k)) {
				u.put(k, body.get(k));
			}
		}
		mailNewPassword(u);
		log("SIGNUP user " + u.get("app_user_id") + " " + u.get("email").getTextValue());
		ObjectNode r = object();
		r.put("app_user_id", u.get("app_user_id").getIntValue());
		r.put("email", u.get("email").getTextValue());
		return json(200, r);
	}

	Reply resetPassword(String email) {
		ObjectNode u = userByEmail(email);
		if (u == null) {
			return noUser();
		}
		mailNewPassword(u);
		return ok();
	}

	Reply password(int uid, JsonNode body) {
		ObjectNode u = users.get(uid);
		if (u == null) {
			return noUser();
		}
		JsonNode pw = body.get("password");
		if (pw == null || !pw.isTextual()) {
			return text(400, "password missing");
		}
		if (!u.get("password").getTextValue().equals(body.path("old_password").getTextValue())) {
			return text(401, "Wrong password");
		}
		u.put("password", pw.getTextValue());
		return ok();
	}

	// ---- profile -------------------------------------------------------------------------

	Reply fullProfile(int uid) {
		if (!users.containsKey(uid)) {
			return text(404, "user does not exist");
		}
		ObjectNode p = profiles.get(uid);
		return p == null ? text(404, "Profile not found") : json(200, p);
	}

	Reply sendProfile(JsonNode body) {
		int uid = body.path("app_user_id").asInt();
		if (!users.containsKey(uid)) {
			return text(404, "user does not exist");
		}
		ObjectNode old = profiles.get(uid);
		int pid = old != null ? old.get("profile_id").getIntValue() : nextProfileId++;
		// As received, keeping only ProfileJSON's keys (the app reads it back strictly).
		ObjectNode p = object();
		for (String k : PROFILE_KEYS) {
			if (k.equals("profile_id")) {
				p.put(k, pid);
			} else if (k.equals("profile_option") && body.path(k).isArray()) {
				ArrayNode opts = p.putArray(k);
				for (JsonNode o : body.get(k)) {
					ObjectNode opt = opts.addObject();
					opt.put("profile_option_id", o.get("profile_option_id"));
					if (o.path("profile_option_element").isArray()) {
						ArrayNode els = opt.putArray("profile_option_element");
						for (JsonNode e : o.get("profile_option_element")) {
							ObjectNode el = els.addObject();
							el.put("profile_option_element_id", e.get("profile_option_element_id"));
							el.put("name", e.get("name"));
						}
					} else {
						opt.put("profile_option_element", o.get("profile_option_element"));
					}
				}
			} else if (body.has(k)) {
				p.put(k, body.get(k));
			}
		}
		profiles.put(uid, p);
		log("PROFILE user " + uid + " profile_id " + pid);
		return json(200, p);
	}

	// ---- payment details -----------------------------------------------------------------

	Reply paymentDetail(int uid) {
		if (!users.containsKey(uid)) {
			return noUser();
		}
		ObjectNode d = paymentDetails.get(uid);
		return d == null ? text(404, "Payment details not found") : json(200, d);
	}

	Reply storePayment(int uid, JsonNode body) {
		if (!users.containsKey(uid)) {
			return noUser();
		}
		String iban = normIban(body.get("iban"));
		for (Map.Entry<Integer, ObjectNode> e : paymentDetails.entrySet()) {
			if (e.getKey() != uid && !iban.isEmpty() && iban.equals(normIban(e.getValue().get("iban")))) {
				return text(409, "Iban not valid because two people have it");
			}
		}
		ObjectNode d = object();
		for (String k : new String[] {"name", "surname", "nif", "iban"}) {
			JsonNode v = body.get(k);
			if (v == null || v.isNull()) {
				d.putNull(k);
			} else {
				d.put(k, v.asText());
			}
		}
		d.put("app_user_id", String.valueOf(uid));
		paymentDetails.put(uid, d);
		log("PAYMENT DETAILS user " + uid);
		return json(200, d);
	}

	Reply sendPayment(JsonNode body) {
		int uid;
		try {
			uid = Integer.parseInt(body.path("app_user_id").asText().trim());
		} catch (NumberFormatException e) {
			return noUser();
		}
		return storePayment(uid, body);
	}

	// ---- offers and completing one -------------------------------------------------------

	Reply advertisements(JsonNode body) {
		int uid = body.path("app_user_id").asInt();
		if (!users.containsKey(uid)) {
			return noUser();
		}
		int interest = body.path("InterestField_id").asInt();
		boolean social = body.path("is_social").asBoolean();
		int time = body.path("time").asInt();
		ArrayNode out = array();
		for (JsonNode c : campaigns.values()) {
			if (interest != 0 && c.get("interest_id").getIntValue() != interest) {
				continue;
			}
			for (JsonNode o : c.get("offers")) {
				if (o.get("is_social").getBooleanValue() != social || o.get("duration").getIntValue() > time) {
					continue;
				}
				int oid = o.get("offer_id").getIntValue();
				JsonNode t = c.get("retargeting");
				ObjectNode a = out.addObject();
				a.put("offer_id", oid);
				a.put("campaign_id", c.get("campaign_id").getIntValue());
				a.put("interest_id", c.get("interest_id").getIntValue());
				a.put("description", o.get("description").getTextValue());
				a.put("brand", c.get("brand").getTextValue());
				a.put("image", img(c.get("image").getTextValue()));
				a.put("bid", o.get("bid").getDoubleValue());
				a.put("duration", o.get("duration").getIntValue());
				a.put("is_social", social);
				a.put("has_poll", hasPoll(c));
				a.put("url", url(o.get("video").getTextValue()));
				a.put("url_launcher", url(o.get("url_launcher").getTextValue()));
				a.put("retargeting_id", c.get("campaign_id").getIntValue());
				a.put("retargeting_name", c.get("name").getTextValue());
				a.put("retargeting_description", t.get("description").getTextValue());
				a.put("retargeting_url", url(t.get("url").getTextValue()));
				a.put("retargeting_filename", img(t.get("filename").getTextValue()));
				a.put("retargeting_brand", t.get("brand").getTextValue());
				lister.put(oid, uid);
				ObjectNode e = engagement(uid, oid);
				if (e == null || e.get("paid").getBooleanValue() || e.get("closed").getBooleanValue()) {
					e = object();
					e.put("app_user_id", uid);
					e.put("offer_id", oid);
					e.put("campaign_id", c.get("campaign_id").getIntValue());
					e.put("viewed", false);
					e.put("paid", false);
					e.put("closed", false);
					e.putArray("answers");
					engagements.add(e);
				}
			}
		}
		return json(200, out);
	}

	Reply getPoll(int cid) {
		JsonNode c = campaigns.get(cid);
		if (c == null) {
			return text(404, "Campaign not found");
		}
		if (!hasPoll(c)) {
			ObjectNode empty = object();
			empty.putArray("questions");
			return json(200, empty);
		}
		return json(200, c.get("poll"));
	}

	Reply fairtimePoll() {
		return json(200, ownPoll);
	}

	Reply putVideo(int oid, int cid) {
		Integer owner = offerCampaign.get(oid);
		if (owner == null || owner != cid) {
			return text(404, "Offer not found in that campaign");
		}
		ObjectNode e = listedEngagement(oid);
		if (e == null) {
			return text(404, "Offer not listed to any user");
		}
		e.put("viewed", true);
		if (!hasPoll(campaigns.get(cid))) {
			complete(e);
		}
		return ok();
	}

	/** sendPoll (pay = true) and afterPoll (pay = false, closes). */
	Reply poll(JsonNode body, boolean pay) {
		int oid = body.path("offer_id").asInt();
		if (!offers.containsKey(oid)) {
			return text(404, "Offer not found");
		}
		JsonNode poll = body.get("poll");
		if (poll == null || !poll.isObject()) {
			return text(400, "poll missing");
		}
		ObjectNode e = listedEngagement(oid);
		if (e == null) {
			return text(404, "Offer not listed to any user");
		}
		((ArrayNode) e.get("answers")).add(poll);
		if (pay) {
			if (hasPoll(campaigns.get(offerCampaign.get(oid)))) {
				complete(e);
			}
		} else {
			e.put("closed", true);
		}
		return ok();
	}

	// ---- payments and messages -----------------------------------------------------------

	Reply payments(int uid) {
		if (!users.containsKey(uid)) {
			return noUser();
		}
		List<ObjectNode> list = new ArrayList<>(payments.getOrDefault(uid, Collections.emptyList()));
		Collections.reverse(list);
		ObjectNode r = object();
		ArrayNode out = r.putArray("list");
		for (ObjectNode p : list) {
			out.add(p);
		}
		return json(200, r);
	}

	Reply countRetargetings(int uid) {
		if (!users.containsKey(uid)) {
			return noUser();
		}
		int n = 0;
		for (ObjectNode r : retargetings) {
			if (r.get("app_user_id").getIntValue() == uid && "NOT_VIEWED".equals(r.get("status").getTextValue())) {
				n++;
			}
		}
		return text(200, String.valueOf(n));
	}

	Reply lastRetargeting(int cid) {
		for (int i = retargetings.size() - 1; i >= 0; i--) {
			ObjectNode r = retargetings.get(i);
			if (r.get("campaign_id").getIntValue() == cid) {
				ObjectNode out = object();
				out.putArray("retargetings").add(retargetingOut(r));
				return json(200, out);
			}
		}
		return text(404, "No retargeting for that campaign");
	}

	Reply allRetargetings(int uid) {
		if (!users.containsKey(uid)) {
			return noUser();
		}
		ObjectNode out = object();
		ArrayNode list = out.putArray("retargetings");
		for (int i = retargetings.size() - 1; i >= 0; i--) {
			if (retargetings.get(i).get("app_user_id").getIntValue() == uid) {
				list.add(retargetingOut(retargetings.get(i)));
			}
		}
		return json(200, out);
	}

	private ObjectNode retargeting(int rid, int uid) {
		for (ObjectNode r : retargetings) {
			if (r.get("retargeting_id").getIntValue() == rid && r.get("app_user_id").getIntValue() == uid) {
				return r;
			}
		}
		return null;
	}

	Reply viewRetargeting(int rid, int uid) {
		ObjectNode r = retargeting(rid, uid);
		if (r == null) {
			return text(404, "Retargeting not found");
		}
		r.put("status", "VIEWED");
		return ok();
	}

	Reply clickRetargeting(int rid, int uid) {
		ObjectNode r = retargeting(rid, uid);
		if (r == null) {
			return text(404, "Retargeting not found");
		}
		r.put("clicks", r.get("clicks").getIntValue() + 1);
		return ok();
	}

	// ---- Zapp and images -----------------------------------------------------------------

	Reply zapp(String channel) {
		JsonNode list = zapp.get(channel);
		if (channel.isEmpty() || list == null) {
			return text(404, "Channel not found");
		}
		ArrayNode out = array();
		for (JsonNode v : list) {
			ObjectNode o = out.addObject();
			o.put("titulo", v.get("titulo").getTextValue());
			o.put("descripcion", v.get("descripcion").getTextValue());
			o.put("urlVideo", url(v.get("urlVideo").getTextValue()));
			o.put("urlThumbnail", img(v.get("urlThumbnail").getTextValue()));
		}
		return json(200, out);
	}

	Reply image(String name) {
		if (!images.contains(name)) {
			return text(404, "Image not found");
		}
		BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(name.hashCode() & 0xFFFFFF).getRGB();
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				im.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(im, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Reply(200, "image/png", out.toByteArray());
	}
}
