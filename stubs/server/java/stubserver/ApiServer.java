// A small working replacement, for local runs and tests, of the app's server, which is not available here.
// It keeps users, sessions, ads and their history, trades, messages, hp tickets, orders and feedback in
// memory and answers POST /melletra/API/<name> (form field jsonText) from that state and the request;
// the settings (launch data, periods, products, broadcasts, welcome tickets, ...) come from settings.json,
// and the pages it names (help, terms, download, publish notice, QR image) are served by GET beside the API.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	static final int ERR = 1, ERR_RELOGIN = 1999, ERR_LOGIN = 1008;
	static final long DAY = 24L * 3600 * 1000;

	static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}
	static class User { String guid, mobile, password, recommend, nick = ""; int hp, likes, award, state = 1; long expiry; Double lat, lon; }
	static class Ad { int id, hist; User owner; String type, title, keyWord, des; long published, updated; boolean active = true; }
	static class Hist { int id; Ad ad; String type, title, keyWord, des; long date; }
	static class Trade { int id; Ad ad; User caller, publisher; String state = "PF"; boolean sentLike, readCaller = true, readPublisher; long date; }
	static class Msg { int id, adId; User user; String ticketId = "", title, content; long date; boolean read; }
	static class Ticket { int id, hp; User user; String title; long expires; boolean claimed; }
	static class Order { String id, price; User user; JSONObject product; boolean paid; }

	private final HttpServer http;
	private final JSONObject settings;
	private final Path dir;
	private final Set<String> files = new HashSet<>();
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	private int nextId = 1;
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final List<Ad> ads = new ArrayList<>();
	private final List<Hist> hists = new ArrayList<>();
	private final List<Trade> trades = new ArrayList<>();
	private final List<Msg> msgs = new ArrayList<>();
	private final List<Ticket> tickets = new ArrayList<>();
	private final Map<String, Order> orders = new HashMap<>();
	private final List<JSONObject> feedback = new ArrayList<>();

	private ApiServer(int port) throws IOException {
		Path p = Paths.get(System.getProperty("melletra.server.settings", "stubs/server/settings.json")).toAbsolutePath();
		try {
			settings = new JSONObject(Files.readString(p));
		} catch (JSONException e) {
			throw new IOException("bad settings file " + p, e);
		}
		dir = p.getParent();
		for (String k : new String[] { "help_page", "service_page", "qrcode_image", "publish_notice", "download_page" }) {
			files.add(settings.optString(k));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/melletra/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", new byte[0]);
			} finally {
				ex.close();
			}
		});
	}

	public static ApiServer start(int port) throws IOException {
		ApiServer s = new ApiServer(port);
		s.http.start();
		return s;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/melletra/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/melletra/".length());
		if (path.startsWith("API/") && "POST".equals(ex.getRequestMethod())) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject reply;
			synchronized (this) {
				try {
					JSONObject data = call(path.substring(4), new JSONObject(jsonText(body)), ex.getRequestHeaders().getFirst("Pragma"));
					if (data == null) {
						send(ex, 404, "text/plain", new byte[0]);
						return;
					}
					reply = reply(true, "", 0, data);
				} catch (Fail f) {
					reply = reply(false, f.getMessage(), f.code, new JSONObject());
				} catch (JSONException e) {
					reply = reply(false, "请求格式错误", ERR, new JSONObject());
				}
			}
			send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} else if ("GET".equals(ex.getRequestMethod()) && files.contains(path)) {
			String type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html;charset=UTF-8" : "text/plain;charset=UTF-8";
			send(ex, 200, type, Files.readAllBytes(dir.resolve(path)));
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private static String jsonText(String body) {
		for (String part : body.split("&")) {
			if (part.startsWith("jsonText=")) {
				return URLDecoder.decode(part.substring(9), StandardCharsets.UTF_8);
			}
		}
		return "{}";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	private static JSONObject reply(boolean state, String error, int errcode, JSONObject data) {
		try {
			return new JSONObject().put("state", state).put("error", error).put("errcode", errcode).put("data", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- dispatch ----

	private JSONObject call(String name, JSONObject q, String token) throws JSONException {
		User me = token == null ? null : users.get(sessions.get(token));
		switch (name) {
		case "deviceLaunch": return launch();
		case "registerUser": return register(q);
		case "loginUser": return login(q);
		case "getHome": return home();
		case "searchAllProducts": return new JSONObject().put("product", settings.getJSONArray("products"));
		case "userFeedBack":
			feedback.add(new JSONObject().put("title", q.optString("title")).put("description", q.optString("description"))
					.put("date", fmt(now())).put("userGuid", me == null ? "" : me.guid));
			return new JSONObject();
		case "checkUpdate":
			return new JSONObject().put("android_version_code", String.valueOf(settings.optInt("android_version_code")))
					.put("android_download_URL", baseUrl() + settings.optString("download_page"));
		case "searchAdsByKewWord": return searchKeyword(q, me);
		case "searchNearAds": return searchNear(q);
		case "searchAdsById":
			return searchById(q, q.optString("userGuid").isEmpty() ? null : self(q, me));
		case "deleteAd": return deleteAd(q, me);
		case "deleteAdHistory": return deleteHistory(q, me);
		case "updateOrder": return updateOrder(q, me);
		}
		switch (name) {
		case "getUserInfo": return userInfo(self(q, me));
		case "updateUserInfo":
			if (q.has("nickName")) {
				self(q, me).nick = q.optString("nickName");
			}
			return userInfo(self(q, me));
		case "updateUserState": return updateState(q, self(q, me));
		case "updateUserLocation": return updateLocation(q, self(q, me));
		case "publishAds": return publish(q, self(q, me));
		case "viewAllAds": return viewAllAds(self(q, me));
		case "getAdHistoryByAdHistoryId": return getHistory(q, self(q, me));
		case "addAdCall": return addCall(q, self(q, me));
		case "updateUserTrade": return updateTrade(q, self(q, me));
		case "viewMyTrades": return viewTrades(self(q, me));
		case "readMyTrade": return readTrade(q, self(q, me));
		case "getUnReadStatus": return unread(self(q, me));
		case "viewMyMsgs": return viewMsgs(self(q, me));
		case "readMyMsg": myMsg(q, self(q, me)).read = true; return new JSONObject();
		case "deleteMyMsg": msgs.remove(myMsg(q, self(q, me))); return new JSONObject();
		case "viewMyHPTickets": return viewTickets(self(q, me));
		case "receiveHpTicket": return receiveTicket(q, self(q, me));
		case "receiveHp": return receiveHp(self(q, me));
		case "buyProduct": return buyProduct(q, self(q, me));
		default: return null;
		}
	}

	/** The session's user, when it is the user the request names; else "log in again". */
	private static User self(JSONObject q, User me) {
		if (me == null || !me.guid.equals(q.optString("userGuid"))) {
			throw new Fail(ERR_RELOGIN, "登录已失效，请重新登录");
		}
		return me;
	}

	private static void owner(User me, User owner) {
		if (me != owner) {
			throw new Fail(ERR_RELOGIN, "登录已失效，请重新登录");
		}
	}

	private static Fail fail(String msg) {
		return new Fail(ERR, msg);
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private String fmt(long t) {
		return t == 0 ? "" : sdf.format(t);
	}

	private static boolean live(Ad a) {
		return a.active && a.owner.expiry > now();
	}

	// ---- launch and users ----

	private JSONObject launch() throws JSONException {
		String base = baseUrl();
		return new JSONObject().put("version", settings.optString("version")).put("max_hp", settings.optInt("max_hp"))
				.put("qrcode_url", base + settings.optString("qrcode_image"))
				.put("help_url", base + settings.optString("help_page"))
				.put("service_url", base + settings.optString("service_page"))
				.put("client_qq", settings.optString("client_qq"))
				.put("publish_msg_notice", base + settings.optString("publish_notice"))
				.put("hot_keywords", settings.getJSONArray("hot_keywords"))
				.put("validate_period", settings.getJSONArray("validate_period"))
				.put("share_setting", new JSONObject().put("title", settings.optString("share_title"))
						.put("url", base + settings.optString("download_page")));
	}

	private JSONObject register(JSONObject q) throws JSONException {
		String mobile = q.optString("mobileNo").trim();
		if (mobile.isEmpty() || q.optString("password").isEmpty()) {
			throw fail("手机号和密码不能为空");
		}
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				throw fail("该手机号已注册");
			}
		}
		User u = new User();
		u.guid = UUID.randomUUID().toString();
		u.mobile = mobile;
		u.password = q.optString("password");
		u.recommend = q.optString("recommend");
		u.hp = settings.optInt("starting_hp");
		users.put(u.guid, u);
		String firstTicket = "";
		JSONArray welcome = settings.getJSONArray("welcome_tickets");
		for (int i = 0; i < welcome.length(); i++) {
			JSONObject w = welcome.getJSONObject(i);
			Ticket t = new Ticket();
			t.id = nextId++;
			t.user = u;
			t.title = w.optString("title");
			t.hp = w.optInt("hp");
			t.expires = now() + w.optInt("days") * DAY;
			tickets.add(t);
			if (i == 0) {
				firstTicket = String.valueOf(t.id);
			}
		}
		JSONObject m = settings.getJSONObject("welcome_message");
		message(u, 0, firstTicket, m.optString("title"), m.optString("content"));
		return new JSONObject().put("userGuid", u.guid);
	}

	private JSONObject login(JSONObject q) throws JSONException {
		for (User u : users.values()) {
			if (u.mobile.equals(q.optString("userName")) && u.password.equals(q.optString("password"))) {
				String token = UUID.randomUUID().toString().replace("-", "");
				sessions.put(token, u.guid);
				return new JSONObject().put("ssoToken", token).put("userGuid", u.guid);
			}
		}
		throw new Fail(ERR_LOGIN, "手机号或密码错误");
	}

	private JSONObject userInfo(User u) throws JSONException {
		return new JSONObject().put("currentHP", u.hp).put("nickName", u.nick).put("mobileNo", u.mobile)
				.put("isPublishExpire", u.expiry <= now()).put("totalGotLikeCount", u.likes)
				.put("leftHpCanReceive", u.award).put("state", String.valueOf(u.state))
				.put("publishexpirdate", fmt(u.expiry));
	}

	private JSONObject updateState(JSONObject q, User me) {
		int s = q.optInt("state");
		if (s != 1 && s != 2) {
			throw fail("状态有误");
		}
		me.state = s;
		return new JSONObject();
	}

	private JSONObject updateLocation(JSONObject q, User me) {
		double lat = q.optDouble("latitude"), lon = q.optDouble("longitude");
		if (Double.isNaN(lat) || Double.isNaN(lon)) {
			throw fail("位置有误");
		}
		me.lat = lat;
		me.lon = lon;
		return new JSONObject();
	}

	// ---- ads ----

	private JSONObject publish(JSONObject q, User me) throws JSONException {
		long now = now();
		Ad ad = null;
		for (Ad a : ads) {
			if (a.owner == me && live(a)) {
				ad = a;
			}
		}
		if (me.expiry <= now) {
			int days = q.optInt("addDays"), cost = q.optInt("deleteHP");
			boolean known = false;
			JSONArray periods = settings.getJSONArray("validate_period");
			for (int i = 0; i < periods.length(); i++) {
				JSONObject p = periods.getJSONObject(i);
				known |= p.optInt("keyValue") == days && p.optInt("relatedValue") == cost;
			}
			if (!known) {
				throw fail("请选择有效期");
			}
			if (me.hp < cost) {
				throw fail("体力不足，请先充值");
			}
			me.hp -= cost;
			me.expiry = now + days * DAY;
			for (Ad a : ads) {
				if (a.owner == me) {
					a.active = false;
				}
			}
			ad = null;
		}
		if (ad == null) {
			ad = new Ad();
			ad.id = nextId++;
			ad.owner = me;
			ad.published = now;
			ads.add(ad);
		}
		Hist h = new Hist();
		h.id = nextId++;
		h.ad = ad;
		h.type = ad.type = q.optString("type");
		h.title = ad.title = q.optString("title");
		h.keyWord = ad.keyWord = q.optString("keyWord");
		h.des = ad.des = q.optString("description");
		h.date = ad.updated = now;
		ad.hist = h.id;
		hists.add(h);
		return new JSONObject().put("adId", ad.id).put("historyId", h.id);
	}

	private JSONObject viewAllAds(User me) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = hists.size() - 1; i >= 0; i--) {
			Hist h = hists.get(i);
			if (h.ad.owner == me) {
				boolean current = live(h.ad) && h.ad.hist == h.id;
				list.put(new JSONObject().put("adId", h.ad.id).put("historyId", h.id).put("expireFlag", !current)
						.put("description", h.des).put("state", current ? "1" : "2").put("title", h.title)
						.put("type", h.type).put("keyWord", h.keyWord));
			}
		}
		return new JSONObject().put("adHistory", list);
	}

	private Hist hist(JSONObject q, User me) {
		for (Hist h : hists) {
			if (h.id == q.optInt("adHistoryId")) {
				owner(me, h.ad.owner);
				return h;
			}
		}
		throw fail("该记录不存在");
	}

	private JSONObject getHistory(JSONObject q, User me) throws JSONException {
		Hist h = hist(q, me);
		return new JSONObject().put("Ads", new JSONObject().put("adId", h.ad.id).put("publishBy", me.guid)
				.put("nickName", me.nick).put("mobileNo", me.mobile).put("gotLikeCount", me.likes)
				.put("userState", me.state).put("publishDate", fmt(h.date)).put("title", h.title).put("type", h.type)
				.put("keyWord", h.keyWord).put("description", h.des));
	}

	private JSONObject deleteHistory(JSONObject q, User me) {
		Hist h = hist(q, me);
		if (live(h.ad) && h.ad.hist == h.id) {
			throw fail("该信息正在发布中，请先撤销");
		}
		hists.remove(h);
		return new JSONObject();
	}

	private Ad ad(int id) {
		for (Ad a : ads) {
			if (a.id == id) {
				return a;
			}
		}
		throw fail("该信息不存在");
	}

	private JSONObject deleteAd(JSONObject q, User me) {
		Ad a = ad(q.optInt("adId"));
		owner(me, a.owner);
		if (!live(a)) {
			throw fail("该信息已撤销或已过期");
		}
		a.active = false;
		return new JSONObject();
	}

	/** An ad as the search, home and detail replies show it; with the asker's call, like and distance. */
	private JSONObject adJson(Ad a, User asker) throws JSONException {
		User u = a.owner;
		JSONObject o = new JSONObject().put("adId", a.id).put("publishBy", u.guid).put("nickName", u.nick)
				.put("mobileNo", u.mobile).put("title", a.title).put("type", a.type).put("keyWord", a.keyWord)
				.put("description", a.des).put("publishDate", fmt(a.published)).put("expireDate", fmt(u.expiry))
				.put("userState", u.state).put("gotLikeCount", u.likes);
		if (asker != null) {
			boolean called = false, liked = false;
			for (Trade t : trades) {
				if (t.ad == a && t.caller == asker) {
					called = true;
					liked |= t.sentLike;
				}
			}
			o.put("hasCalled", called).put("canSentLike", called && !liked);
			if (asker.lat != null && u.lat != null) {
				o.put("distance", Math.round(km(asker.lat, asker.lon, u.lat, u.lon) * 1000)); // metres
			}
		}
		return o;
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	private JSONObject searchKeyword(JSONObject q, User me) throws JSONException {
		String k = q.optString("keyWord").trim().toLowerCase(Locale.ROOT);
		User asker = me != null && me.guid.equals(q.optString("userGuid")) ? me : null;
		JSONArray list = new JSONArray();
		for (int i = ads.size() - 1; i >= 0; i--) {
			Ad a = ads.get(i);
			if (live(a) && (a.keyWord + "\n" + a.title + "\n" + a.des).toLowerCase(Locale.ROOT).contains(k)) {
				list.put(adJson(a, asker));
			}
		}
		return new JSONObject().put("Ads", list);
	}

	private JSONObject searchNear(JSONObject q) throws JSONException {
		double lat = q.optDouble("latitude"), lon = q.optDouble("longitude");
		JSONArray list = new JSONArray();
		for (Ad a : ads) {
			User u = a.owner;
			if (live(a) && u.lat != null && km(lat, lon, u.lat, u.lon) <= settings.optDouble("near_km")) {
				list.put(adJson(a, null).put("latitude", u.lat).put("longitude", u.lon));
			}
		}
		return new JSONObject().put("Ads", list);
	}

	private JSONObject searchById(JSONObject q, User asker) throws JSONException {
		Ad a = ad(q.optInt("adId"));
		if (!live(a)) {
			throw fail("该信息已撤销或已过期");
		}
		return new JSONObject().put("Ads", adJson(a, asker));
	}

	private JSONObject home() throws JSONException {
		List<Ad> recent = new ArrayList<>();
		for (Ad a : ads) {
			if (live(a)) {
				recent.add(a);
			}
		}
		recent.sort((x, y) -> Long.compare(y.updated, x.updated));
		JSONArray list = new JSONArray();
		for (int i = 0; i < recent.size() && i < settings.optInt("home_ads"); i++) {
			list.put(adJson(recent.get(i), null));
		}
		return new JSONObject().put("broadCastList", settings.getJSONArray("broadcasts")).put("Ads", list);
	}

	// ---- trades and messages ----

	private void message(User u, int adId, String ticketId, String title, String content) {
		Msg m = new Msg();
		m.id = nextId++;
		m.user = u;
		m.adId = adId;
		m.ticketId = ticketId;
		m.title = title;
		m.content = content;
		m.date = now();
		msgs.add(m);
	}

	private static String name(User u) {
		return u.nick.isEmpty() ? u.mobile : u.nick;
	}

	private JSONObject addCall(JSONObject q, User me) throws JSONException {
		Ad a = ad(q.optInt("adId"));
		if (!live(a)) {
			throw fail("该信息已撤销或已过期");
		}
		if (a.owner == me) {
			throw fail("不能呼叫自己发布的信息");
		}
		Trade t = new Trade();
		t.id = nextId++;
		t.ad = a;
		t.caller = me;
		t.publisher = a.owner;
		t.date = now();
		trades.add(t);
		JSONObject m = settings.getJSONObject("call_message");
		message(a.owner, a.id, "", m.optString("title"), String.format(m.optString("content"), name(me), a.keyWord));
		return new JSONObject().put("tradeId", t.id);
	}

	private Trade trade(JSONObject q, User me) {
		for (Trade t : trades) {
			if (t.id == q.optInt("tradeId") && (t.caller == me || t.publisher == me)) {
				return t;
			}
		}
		throw fail("该交易不存在");
	}

	private JSONObject updateTrade(JSONObject q, User me) {
		Trade t = trade(q, me);
		String s = q.optString("tradeState");
		if (t.caller != me) {
			throw fail("只有呼叫方可以反馈交易结果");
		}
		if (!"PF".equals(t.state)) {
			throw fail("该交易已处理");
		}
		if (!s.equals("F") && !s.equals("FL") && !s.equals("D")) {
			throw fail("状态有误");
		}
		if (s.equals("FL")) {
			for (Trade o : trades) {
				if (o.ad == t.ad && o.caller == me && o.sentLike) {
					throw fail("您已经赞过了");
				}
			}
			t.sentLike = true;
			t.publisher.likes++;
			t.publisher.award += settings.optInt("like_award_hp");
		}
		t.state = s;
		return new JSONObject();
	}

	private JSONObject viewTrades(User me) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = trades.size() - 1; i >= 0; i--) {
			Trade t = trades.get(i);
			if (t.caller == me || t.publisher == me) {
				User other = t.caller == me ? t.publisher : t.caller;
				boolean read = t.caller == me ? t.readCaller : t.readPublisher;
				list.put(new JSONObject().put("tradeId", t.id).put("adId", t.ad.id).put("title", t.ad.title)
						.put("keyWord", t.ad.keyWord).put("tradeParterMobile", other.mobile)
						.put("tradeParterNickName", other.nick).put("tradeDate", fmt(t.date))
						.put("isRead", read ? "Y" : "N").put("userGuid", t.caller.guid)
						.put("publishGuid", t.publisher.guid).put("sentLike", t.sentLike ? "Y" : "N").put("state", t.state));
			}
		}
		return new JSONObject().put("resultList", list);
	}

	private JSONObject readTrade(JSONObject q, User me) {
		Trade t = trade(q, me);
		if (t.caller == me) {
			t.readCaller = true;
		} else {
			t.readPublisher = true;
		}
		return new JSONObject();
	}

	private JSONObject unread(User me) throws JSONException {
		int trade = 0, msg = 0;
		for (Trade t : trades) {
			if (t.caller == me && !t.readCaller || t.publisher == me && !t.readPublisher) {
				trade++;
			}
		}
		for (Msg m : msgs) {
			if (m.user == me && !m.read) {
				msg++;
			}
		}
		return new JSONObject().put("unreadTrade", trade).put("unreadMsg", msg);
	}

	private JSONObject viewMsgs(User me) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = msgs.size() - 1; i >= 0; i--) {
			Msg m = msgs.get(i);
			if (m.user == me) {
				list.put(new JSONObject().put("id", m.id).put("adId", m.adId).put("ticketId", m.ticketId)
						.put("title", m.title).put("content", m.content).put("updatedDate", fmt(m.date))
						.put("isRead", m.read ? "Y" : "N").put("userGuid", me.guid));
			}
		}
		return new JSONObject().put("resultList", list);
	}

	private Msg myMsg(JSONObject q, User me) {
		for (Msg m : msgs) {
			if (m.id == q.optInt("msgId") && m.user == me) {
				return m;
			}
		}
		throw fail("该消息不存在");
	}

	// ---- hp: tickets, likes, products and orders ----

	private JSONObject viewTickets(User me) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = tickets.size() - 1; i >= 0; i--) {
			Ticket t = tickets.get(i);
			if (t.user == me) {
				list.put(new JSONObject().put("ticketId", t.id).put("title", t.title).put("hp", t.hp)
						.put("expiredDate", fmt(t.expires)).put("userGuid", me.guid)
						.put("state", t.claimed ? "2" : t.expires > now() ? "1" : "3"));
			}
		}
		return new JSONObject().put("resultList", list);
	}

	private JSONObject receiveTicket(JSONObject q, User me) throws JSONException {
		for (Ticket t : tickets) {
			if (t.id == q.optInt("ticketId") && t.user == me) {
				if (t.claimed) {
					throw fail("该火票已领取");
				}
				if (t.expires <= now()) {
					throw fail("该火票已过期");
				}
				t.claimed = true;
				me.hp += t.hp;
				return new JSONObject().put("currentHP", me.hp);
			}
		}
		throw fail("该火票不存在");
	}

	/** Moves the hp earned by likes into hp. */
	private JSONObject receiveHp(User me) throws JSONException {
		if (me.award == 0) {
			throw fail("暂无可领取的体力");
		}
		me.hp += me.award;
		me.award = 0;
		return new JSONObject().put("leftHpCanReceive", me.award).put("currentHP", me.hp);
	}

	private JSONObject buyProduct(JSONObject q, User me) throws JSONException {
		JSONArray products = settings.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			JSONObject p = products.getJSONObject(i);
			if (p.optInt("id") == q.optInt("productId")) {
				if (!(Math.abs(q.optDouble("boughtPrice") - p.optDouble("price")) < 0.001)) {
					throw fail("商品价格有误");
				}
				Order o = new Order();
				o.id = String.valueOf(nextId++);
				o.user = me;
				o.product = p;
				o.price = q.optString("boughtPrice");
				orders.put(o.id, o);
				return new JSONObject().put("orderid", o.id);
			}
		}
		throw fail("该商品不存在");
	}

	private JSONObject updateOrder(JSONObject q, User me) throws JSONException {
		Order o = orders.get(q.optString("orderid"));
		if (o == null) {
			throw fail("该订单不存在");
		}
		owner(me, o.user);
		if (o.paid) {
			throw fail("该订单已支付");
		}
		o.paid = true;
		me.hp += o.product.optInt("hp");
		return new JSONObject().put("currentHP", me.hp);
	}
}
