// Stand-in for the app's REST service: an in-memory HTTP server (JDK HttpServer + org.json) answering every HttpApi endpoint and page under /service.
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every piece of state is held in the static maps below for the life of this JVM; handle() runs
 * each request under the class lock, so endpoints never interleave and none of them needs its own
 * locking.
 */
public class Service {
	static final String CTX = "/service";
	static final int SIGNED = 1, PASSED = 2;
	static final int RECRUITING = 1, ONGOING = 2, CANCELED = 3, ENDED = 4;
	static final int MSG_SYSTEM = 1, MSG_PARTY = 2, MSG_FRIEND = 3;
	static final int DAY_POINTS = 2, CREATE_POINTS = 10, JOIN_POINTS = 5, TOAST_POINTS = 1;
	static final int VERIFY_METRES = 1000, SURPRISE_DAYS = 3;
	static final long HOUR = 3600_000L, DAY = 24 * HOUR, ENDS_AFTER = 12 * HOUR, RECENT = 30 * DAY;

	static class User {
		long id, joined, updated, surpriseDay = -1;
		String mobile, password, nickname, gender, astro, industry, signature, description, interest, image = "";
		int age, points;
		double lon = Double.NaN, lat = Double.NaN;
		Set<Long> friends = new LinkedHashSet<>();
		Set<Long> days = new HashSet<>();
	}

	static class Bar {
		long id, region;
		String name, address, description, telephone, cellphone;
		double lon, lat;
		int type, master;
		Set<Long> fans = new LinkedHashSet<>();
	}

	static class Party {
		long id, owner, bar, datetime, created, updated, started;
		String title, description, code, surpriseCode = "", canceledReason = "";
		int limit, status = RECRUITING, views;
		Map<Long, Integer> signs = new LinkedHashMap<>();
		Map<Long, String> cards = new HashMap<>();
		Set<Long> verified = new LinkedHashSet<>(), toasted = new HashSet<>(), fans = new HashSet<>();
		List<Post> comments = new ArrayList<>(), blogs = new ArrayList<>();
	}

	static class Post {
		long id, user, time;
		String content;
		List<String> images = new ArrayList<>();
	}

	static class Msg {
		long id, to, from, party, time;
		int type;
		String title, content;
		boolean read;
	}

	static class Refusal extends RuntimeException {
		final int status;

		Refusal(int status, String reason) {
			super(reason);
			this.status = status;
		}
	}

	interface ToJson<T> {
		Object of(T t) throws Exception;
	}

	static HttpServer server;
	static String base = "";
	/**
	 * One counter numbers users, parties, messages, posts and stored files alike, so ids never
	 * collide across kinds; seeded users start at 1001.
	 */
	static long seq = 1000;
	static final Random rnd = new Random();
	static final Map<Long, User> users = new LinkedHashMap<>();
	static final Map<Long, Bar> bars = new LinkedHashMap<>();
	static final Map<Long, Party> parties = new LinkedHashMap<>();
	static final List<Msg> msgs = new ArrayList<>();
	static final Map<String, Long> tokens = new HashMap<>();
	static final Map<String, String> codes = new HashMap<>();
	static final Map<String, byte[]> files = new HashMap<>();
	static final Map<Long, Long> regionCity = new HashMap<>();
	static final List<String> feedback = new ArrayList<>();
	static JSONArray cities, industries;

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("service.port", 18080));
	}

	/**
	 * A second call in the same JVM returns at once; on a taken port it only prints, leaves server
	 * null and skips seed(), since seed() runs after the bind.
	 */
	public static synchronized void start(int port) {
		if (server != null) return;
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
			s.createContext(CTX, Service::handle);
			seed();
			s.start();
			server = s;
			System.out.println("[service] listening on http://localhost:" + port + CTX + " (seeded organiser: mobile "
					+ users.values().iterator().next().mobile + ", password " + users.values().iterator().next().password + ")");
		} catch (BindException e) {
			System.out.println("[service] port " + port + " is taken: using the service already running there");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void seed() throws Exception {
		JSONObject s = new JSONObject(Seed.JSON);
		cities = s.getJSONArray("provinces");
		for (int i = 0; i < cities.length(); i++) {
			JSONArray cs = cities.getJSONObject(i).getJSONArray("cities");
			for (int j = 0; j < cs.length(); j++) {
				JSONArray rs = cs.getJSONObject(j).getJSONArray("regions");
				for (int k = 0; k < rs.length(); k++)
					regionCity.put(rs.getJSONObject(k).getLong("regionId"), cs.getJSONObject(j).getLong("cityId"));
			}
		}
		industries = s.getJSONArray("industries");
		JSONArray a = s.getJSONArray("bars");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Bar b = new Bar();
			b.id = o.getLong("id");
			b.name = o.getString("name");
			b.region = o.getLong("region");
			b.type = o.getInt("type");
			b.master = o.getInt("master");
			b.lon = o.getDouble("lon");
			b.lat = o.getDouble("lat");
			b.address = o.getString("address");
			b.telephone = o.getString("tel");
			b.cellphone = o.getString("cell");
			b.description = o.getString("desc");
			bars.put(b.id, b);
		}
		a = s.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = newUser(o.getString("mobile"), o.getString("password"), o.getString("nickname"));
			u.gender = o.optString("gender");
			u.age = o.optInt("age");
			u.astro = o.optString("astro");
			u.industry = o.optString("industry");
			u.signature = o.optString("signature");
			u.description = o.optString("description");
			u.interest = o.optString("interest");
		}
		a = s.getJSONArray("parties");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Party p = newParty(byMobile(o.getString("owner")), bars.get(o.getLong("bar")), o.getString("title"),
					o.getString("desc"), o.getInt("members"), now() + o.getLong("hours") * HOUR);
			p.status = o.getInt("status");
			if (p.status == ONGOING) p.started = now();
		}
	}

	static long now() { return System.currentTimeMillis(); }

	static long today() { return Math.floorDiv(now() + TimeZone.getDefault().getOffset(now()), DAY); }

	static User newUser(String mobile, String password, String nickname) {
		User u = new User();
		u.id = ++seq;
		u.mobile = mobile;
		u.password = password;
		u.nickname = nickname;
		u.joined = u.updated = now();
		users.put(u.id, u);
		return u;
	}

	static Party newParty(User owner, Bar bar, String title, String desc, int limit, long datetime) {
		Party p = new Party();
		p.id = ++seq;
		p.owner = owner.id;
		p.bar = bar.id;
		p.title = title;
		p.description = desc;
		p.limit = limit;
		p.datetime = datetime;
		p.created = p.updated = now();
		p.code = String.format("%06d", rnd.nextInt(1000000));
		parties.put(p.id, p);
		return p;
	}

	static class Req {
		final Map<String, String> p = new HashMap<>();
		final List<String> sorts = new ArrayList<>();
		final List<byte[]> files = new ArrayList<>();
		String token, outToken, basic;
		User me;
		boolean priv;
		long pathId;

		Req(HttpExchange x) throws Exception {
			query(x.getRequestURI().getRawQuery());
			byte[] b = x.getRequestBody().readAllBytes();
			String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("multipart/")) {
				// The boundary is cut out of the header with or without quotes; any other body is
				// read as a JSON object when it starts with a brace, else as form encoding, and
				// body values overwrite query values of the same name.
				multipart(b, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else {
				String s = new String(b, UTF_8).trim();
				if (s.startsWith("{")) {
					JSONObject o = new JSONObject(s);
					for (Iterator<String> i = o.keys(); i.hasNext(); ) {
						String k = i.next();
						if (!o.isNull(k)) p.put(k, o.optString(k));
					}
				} else {
					query(s);
				}
			}
			token = x.getRequestHeaders().getFirst("x-auth-token");
			basic = x.getRequestHeaders().getFirst("Authorization");
			Long id = token == null ? null : tokens.get(token);
			me = id == null ? null : users.get(id);
		}

		void query(String q) {
			if (q == null || q.isEmpty()) return;
			for (String kv : q.split("&")) {
				int e = kv.indexOf('=');
				String k = dec(e < 0 ? kv : kv.substring(0, e)), v = e < 0 ? "" : dec(kv.substring(e + 1));
				if (k.equals("sort")) sorts.add(v);
				p.put(k, v);
			}
		}

		void multipart(byte[] b, String boundary) {
			// Decoding as ISO-8859-1 maps each byte to one char, so file bytes come back
			// unchanged; text fields are re-decoded as UTF-8. Any part with a filename is a file,
			// whatever its field name.
			String s = new String(b, ISO_8859_1), d = "--" + boundary;
			Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
			for (int i = s.indexOf(d), next; i >= 0 && !s.startsWith("--", i + d.length()); i = next) {
				next = s.indexOf(d, i + d.length());
				if (next < 0) break;
				String part = s.substring(i + d.length(), next);
				int h = part.indexOf("\r\n\r\n");
				if (h < 0) continue;
				String head = part.substring(0, h), data = part.substring(h + 4);
				if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
				Matcher m = name.matcher(head);
				if (head.contains("filename=")) files.add(data.getBytes(ISO_8859_1));
				else if (m.find()) p.put(m.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
			}
		}

		boolean has(String k) { return !s(k).isEmpty(); }

		String s(String k) { return p.getOrDefault(k, "").trim(); }

		/**
		 * Missing or non-numeric values give 0, which callers read as absent: who() takes userId 0
		 * as the caller, inArea() takes area 0 as anywhere.
		 */
		long l(String k) {
			try {
				return Long.parseLong(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		int i(String k) { return (int) l(k); }

		double d(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}
	}

	static String dec(String s) { return URLDecoder.decode(s, UTF_8); }

	static void handle(HttpExchange x) {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			synchronized (Service.class) {
				String path = x.getRequestURI().getRawPath().substring(CTX.length());
				base = "http://" + x.getRequestHeaders().getFirst("Host") + CTX;
				Req r = new Req(x);
				// Parties end lazily: on each request an ONGOING party whose later of scheduled
				// and actual start is over 12 hours ago becomes ENDED, e.g. scheduled 20:00,
				// started 21:00, ends on the first request after 09:00.
				for (Party p : parties.values())
					if (p.status == ONGOING && now() > Math.max(p.datetime, p.started) + ENDS_AFTER) {
						p.status = ENDED;
						p.updated = now();
					}
				// The first request of a local day by a signed-in caller earns DAY_POINTS and
				// records the day for consecutive().
				if (r.me != null && r.me.days.add(today())) r.me.points += DAY_POINTS;
				if (path.startsWith("/api/")) {
					// Paths are /api/name or /api/i/name, the i form needing a token except for
					// userLogin; a further last segment is parsed as pathId.
					String[] seg = path.substring(5).split("/");
					r.priv = seg[0].equals("i");
					String name = seg[r.priv ? 1 : 0];
					if (seg.length > (r.priv ? 2 : 1)) r.pathId = Long.parseLong(seg[seg.length - 1]);
					try {
						if (r.priv && r.me == null && !name.equals("userLogin")) throw new Refusal(401, "Token已过期，请重新登录");
						body = envelope(1, api(name, r));
						if (r.outToken != null) x.getResponseHeaders().set("x-auth-token", r.outToken);
					} catch (Refusal e) {
						status = e.status;
						body = envelope(0, e.getMessage());
					}
				} else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
					body = files.get(path.substring(7));
					// Uploaded files are typed by their second byte, 'P' as in the PNG signature,
					// else JPEG; store() names them the same way.
					type = body.length > 1 && body[1] == 'P' ? "image/png" : "image/jpeg";
				} else if (path.startsWith("/img/") && path.endsWith(".png")) {
					body = png(path);
					type = "image/png";
				} else {
					String html = page(path, r);
					if (html == null) {
						status = 404;
						html = html("找不到页面", "<p>" + esc(path) + "</p>");
					}
					body = html.getBytes(UTF_8);
					type = "text/html; charset=utf-8";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = ("{\"ret\":0,\"content\":" + JSONObject.quote("服务器错误：" + e) + "}").getBytes(UTF_8);
		}
		try (OutputStream o = x.getResponseBody()) {
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(status, body.length);
			o.write(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static byte[] envelope(int ret, Object content) throws Exception {
		return new JSONObject().put("ret", ret).put("content", content == null ? "" : content).toString().getBytes(UTF_8);
	}

	/**
	 * Business refusals keep HTTP 200 and are told apart by ret 0 in the envelope; only missing
	 * login or bad credentials (401) and unknown endpoints (404) change the status.
	 */
	static Refusal no(String reason) { return new Refusal(200, reason); }

	static Object api(String name, Req r) throws Exception {
		User me = r.me;
		switch (name) {
			case "requestSMS": {
				String m = r.s("mobile");
				if (!m.matches("1\\d{10}")) throw no("请填写正确的11位手机号码");
				String c = String.format("%06d", rnd.nextInt(1000000));
				codes.put(m, c);
				// The code is printed to the server console instead of sent by SMS; a new request
				// replaces it, and only a successful register or reset removes it.
				System.out.println("[service] SMS code for " + m + ": " + c);
				return "验证码已发送";
			}
			case "userRegister": {
				String m = r.s("mobile");
				checkCode(m, r.s("vcode"));
				if (byMobile(m) != null) throw no("该手机号已注册");
				if (r.s("nickname").isEmpty()) throw no("请填写昵称");
				if (r.s("password").length() < 6) throw no("请设置密码(不少于6位)");
				codes.remove(m);
				return login(r, newUser(m, r.s("password"), r.s("nickname")));
			}
			case "userLogin": {
				String mp = r.basic == null ? "" : new String(Base64.getMimeDecoder().decode(r.basic.replaceFirst("^Basic\\s*", "")), UTF_8);
				// Authorization is Basic with base64 of mobile:password; without a colon the whole
				// string is taken as both mobile and password, since indexOf gives -1 and
				// substring(0) is the whole.
				User u = byMobile(mp.contains(":") ? mp.substring(0, mp.indexOf(':')) : mp);
				if (u == null || !u.password.equals(mp.substring(mp.indexOf(':') + 1))) throw new Refusal(401, "手机号或密码错误");
				return login(r, u);
			}
			case "userLogout":
				if (r.token != null) tokens.remove(r.token);
				return "已退出登录";
			case "resetPassword": {
				String m = r.s("mobile");
				checkCode(m, r.s("vcode"));
				User u = byMobile(m);
				if (u == null) throw no("该手机号未注册");
				if (r.s("password").length() < 6) throw no("请设置密码(不少于6位)");
				codes.remove(m);
				u.password = r.s("password");
				tokens.values().removeIf(id -> id == u.id);
				return "密码已重置，请重新登录";
			}
			case "getMyInfo":
				return json(me);
			case "getUserInfo": {
				User u = who(r);
				return new JSONObject().put("user", json(u)).put("isFriend", me.friends.contains(u.id))
						.put("userCreatedPartyCount", created(u).size()).put("userJoinedPartyCount", joined(u).size())
						.put("userBookedPartyCount", booked(u).size())
						.put("userRecentPartyCount", recent(created(u)).size() + recent(joined(u)).size());
			}
			case "updateMyHobby":
				me.interest = r.s("interest");
				me.updated = now();
				return json(me);
			case "updateMyInfo": {
				if (r.p.containsKey("nickname") && r.s("nickname").isEmpty()) throw no("昵称不能为空");
				if (r.has("age") && !r.s("age").matches("\\d{1,3}")) throw no("年龄请填写数字");
				if (r.has("sex") && !r.s("sex").matches("[MF]")) throw no("性别无效");
				if (r.has("nickname")) me.nickname = r.s("nickname");
				if (r.p.containsKey("age")) me.age = r.i("age");
				if (r.has("sex")) me.gender = r.s("sex");
				if (r.p.containsKey("astro")) me.astro = r.s("astro");
				if (r.p.containsKey("industry")) me.industry = r.s("industry");
				if (r.p.containsKey("signature")) me.signature = r.s("signature");
				if (r.p.containsKey("description")) me.description = r.s("description");
				me.updated = now();
				return json(me);
			}
			case "uploadPersonalImage":
				if (r.files.isEmpty()) throw no("请选择图片");
				me.image = store(r.files.get(0));
				return new JSONObject().put("url", me.image);
			case "getCityList":
				return cities;
			case "getIndustryList":
				return industries;
			case "submitCoordinate": {
				double lon = r.d(r.has("longtitude") ? "longtitude" : "longitude"), lat = r.d("latitude");
				if (Double.isNaN(lon) || Double.isNaN(lat)) throw no("坐标无效");
				me.lon = lon;
				me.lat = lat;
				return "坐标已更新";
			}
			case "getBarList":
			case "searchBar": {
				double[] at = where(r);
				int type = r.i("type");
				String kw = r.s("keyword");
				List<Bar> l = list(bars.values(), b -> (type == 0 || b.type == type)
						&& (!r.has("master") || b.master == r.i("master")) && inArea(b.region, r.l("area"))
						&& (kw.isEmpty() || b.name.contains(kw) || b.address.contains(kw)));
				// Each sort parameter, such as popular,desc or datetime, adds a key in the given
				// order; distance breaks the remaining ties.
				l.sort(Service.<Bar>order(r, Service::popular, b -> 0).thenComparingDouble(b -> dist(at, b)));
				return page(l, r, Service::json);
			}
			case "getBarInfo": {
				Bar b = bar(r.pathId != 0 ? r.pathId : r.l("id"));
				return new JSONObject().put("bar", json(b)).put("ongoingPartyCount", barParties(b, true).size())
						.put("finishedPartyCount", barParties(b, false).size())
						.put("isCollected", me != null && b.fans.contains(me.id));
			}
			case "getBarPartyList":
				return page(barParties(bar(r.l("barId")), r.i("type") != 2), r, p -> json(p, me));
			case "collectBar":
			case "cancelCollectedBar":
			case "collectParty":
			case "cancelCollectedParty": {
				boolean add = name.startsWith("collect");
				Set<Long> fans = name.endsWith("Bar") ? bar(r.l("barId")).fans : party(r.l("partyId")).fans;
				if (add ? !fans.add(me.id) : !fans.remove(me.id)) throw no(add ? "已经收藏过了" : "尚未收藏");
				return add ? "收藏成功" : "已取消收藏";
			}
			case "getCollectedBarList": {
				double[] at = where(r);
				List<Bar> l = list(bars.values(), b -> b.fans.contains(me.id));
				l.sort(Comparator.comparingDouble(b -> dist(at, b)));
				return page(l, r, Service::json);
			}
			case "getCollectedPartyList":
				return page(byDate(list(parties.values(), p -> p.fans.contains(me.id)), true), r, p -> json(p, me));
			case "getCollectedList":
				return new JSONObject()
						.put("barList", arr(list(bars.values(), b -> b.fans.contains(me.id)), b -> new JSONObject()
								.put("barId", b.id).put("barName", b.name).put("barImage", logo(b)).put("barTelephone", b.telephone)
								.put("barLongitude", b.lon).put("barLatitude", b.lat)))
						.put("partyList", arr(list(parties.values(), p -> p.fans.contains(me.id)), p -> {
							User o = users.get(p.owner);
							return new JSONObject().put("partyId", p.id).put("partyName", p.title).put("partyOwnerId", o.id)
									.put("partyOwnerName", o.nickname).put("partyOwnerImage", o.image).put("partyOwnerGrade", grade(o))
									.put("partyBarLongitude", bars.get(p.bar).lon).put("partyBarLatitude", bars.get(p.bar).lat)
									.put("partyCode", p.owner == me.id ? p.code : "").put("partyDatetime", p.datetime)
									.put("partyStatus", p.status);
						}));
			case "getNearPartyList": {
				double[] at = where(r);
				List<Party> l = list(parties.values(), p -> p.status == RECRUITING || p.status == ONGOING);
				l.sort(Comparator.comparingDouble((Party p) -> dist(at, bars.get(p.bar))).thenComparingLong(p -> p.datetime));
				JSONObject o = new JSONObject().put("partyList", arr(l.subList(0, Math.min(l.size(), r.has("max") ? r.i("max") : 10)), p -> json(p, me)));
				Party cur = me == null ? null : list(parties.values(), p -> (p.status == RECRUITING || p.status == ONGOING)
						&& (p.owner == me.id || passed(p, me))).stream()
						.min(Comparator.comparingInt((Party p) -> -p.status).thenComparingLong(p -> p.datetime)).orElse(null);
				return cur == null ? o : o.put("currentParty", json(cur, me));
			}
			case "getPartyList": {
				double[] at = where(r);
				List<Party> l = list(parties.values(), p -> (!r.has("min") || p.limit >= r.i("min"))
						&& (!r.has("max") || p.limit <= r.i("max")) && (!r.has("status") || p.status == r.i("status"))
						&& inArea(bars.get(p.bar).region, r.l("area")));
				l.sort(Service.<Party>order(r, Service::popular, p -> p.datetime).thenComparingDouble(p -> dist(at, bars.get(p.bar))));
				return page(l, r, p -> json(p, me));
			}
			case "getRecommandedPartyList": {
				double[] at = where(r);
				List<Party> l = list(parties.values(), p -> p.status == RECRUITING && p.owner != me.id && !p.signs.containsKey(me.id));
				l.sort(Comparator.comparingDouble((Party p) -> dist(at, bars.get(p.bar))).thenComparingLong(p -> p.datetime));
				return arr(l.subList(0, Math.min(3, l.size())), p -> json(p, me));
			}
			case "getPartyInfo": {
				Party p = party(r.pathId != 0 ? r.pathId : r.l("id"));
				User o = users.get(p.owner);
				Bar b = bars.get(p.bar);
				boolean own = me != null && me.id == p.owner;
				p.views++;
				return new JSONObject().put("partyId", p.id).put("partyName", p.title).put("partyOwnerId", o.id)
						.put("partyOwnerName", o.nickname).put("partyOwnerImage", o.image).put("partyOwnerGrade", grade(o))
						.put("partyOwnerGradeImage", gradeImage(o)).put("partyStartTime", p.datetime).put("partyStatus", p.status)
						.put("partyMemberLimit", p.limit).put("partyBookedCount", p.signs.size())
						.put("partyCollectedCount", p.fans.size()).put("partyCommentCount", p.comments.size())
						.put("partyViewedCount", p.views).put("partyCode", own ? p.code : "").put("partyDescription", p.description)
						.put("barName", b.name).put("barLongitude", b.lon).put("barLatitude", b.lat)
						.put("isCollected", me != null && p.fans.contains(me.id)).put("myStatus", myStatus(p, me))
						.put("canceledReason", p.canceledReason).put("party", json(p, me));
			}
			case "createParty": {
				if (r.s("title").isEmpty()) throw no("请输入标题");
				Bar b = bar(r.l("barId"));
				if (r.l("startDate") <= 0) throw no("请选择时间");
				if (r.i("members") < 1 || r.i("members") > 200) throw no("派对人数为1~200人");
				Party p = newParty(me, b, r.s("title"), r.s("desc"), r.i("members"), r.l("startDate"));
				me.points += CREATE_POINTS;
				return new JSONObject().put("party", json(p, me)).put("createPoint", CREATE_POINTS);
			}
			case "bookParty": {
				Party p = party(r.l("partyId"));
				if (p.owner == me.id) throw no("不能报名自己创建的派对");
				if (p.status != RECRUITING) throw no("非招募状态，不能报名");
				if (p.signs.containsKey(me.id)) throw no("您已报名该派对");
				if (p.signs.size() >= p.limit) throw no("报名人数已满");
				p.signs.put(me.id, SIGNED);
				msg(p.owner, me.id, MSG_PARTY, p, "新的报名", me.nickname + " 报名了派对「" + p.title + "」，请及时审核");
				return new JSONObject().put("party", json(p, me));
			}
			case "cancelBookedParty": {
				Party p = party(r.l("partyId"));
				if (p.status != RECRUITING) throw no("非招募状态，不能取消报名");
				leave(p, me.id, "您未报名该派对");
				msg(p.owner, me.id, MSG_PARTY, p, "取消报名", me.nickname + " 取消了派对「" + p.title + "」的报名");
				return new JSONObject().put("party", json(p, me));
			}
			case "requestQuitParty": {
				Party p = party(r.l("partyId"));
				if (p.status == CANCELED || p.status == ENDED) throw no("派对已结束或已取消");
				leave(p, me.id, "您不在该派对中");
				msg(p.owner, me.id, MSG_PARTY, p, "退出派对", me.nickname + " 退出了派对「" + p.title + "」，原因：" + r.s("reason"));
				return "已退出派对";
			}
			case "getPartyManageList": {
				Party p = own(r);
				int st = r.i("status");
				return arr(list(p.signs.keySet(), id -> p.signs.get(id) == st), id -> json(users.get(id)));
			}
			case "joinPartyPermit": {
				Party p = own(r);
				long id = r.l("userId");
				if (!Objects.equals(p.signs.get(id), SIGNED)) throw no("该用户没有待审核的报名");
				if (p.status == CANCELED || p.status == ENDED) throw no("派对已结束或已取消");
				if (list(p.signs.keySet(), k -> p.signs.get(k) == PASSED).size() >= p.limit) throw no("派对成员已满");
				p.signs.put(id, PASSED);
				p.cards.put(id, card(p));
				users.get(id).points += JOIN_POINTS;
				msg(id, me.id, MSG_PARTY, p, "报名已通过", "您报名的派对「" + p.title + "」已通过审核");
				return "已通过";
			}
			case "kickoutParty": {
				Party p = own(r);
				long id = r.l("userId");
				leave(p, id, "该用户不在派对中");
				msg(id, me.id, MSG_PARTY, p, "已被移出派对", "您已被组织者移出派对「" + p.title + "」");
				return "已移出";
			}
			case "startParty": {
				Party p = own(r);
				if (p.status != RECRUITING) throw no("只有招募中的派对可以开始");
				p.status = ONGOING;
				p.started = p.updated = now();
				for (long id : list(p.signs.keySet(), k -> p.signs.get(k) == PASSED))
					msg(id, me.id, MSG_PARTY, p, "派对已开始", "派对「" + p.title + "」已开始，请到现场识别身份");
				return "派对已开始";
			}
			case "cancelParty": {
				Party p = own(r);
				if (p.status == CANCELED || p.status == ENDED) throw no("派对已结束或已取消");
				p.status = CANCELED;
				p.canceledReason = r.s("canceledReason");
				p.updated = now();
				for (long id : p.signs.keySet())
					msg(id, me.id, MSG_PARTY, p, "派对已取消", "派对「" + p.title + "」已取消，原因：" + p.canceledReason);
				return "派对已取消";
			}
			case "getPartyMemberList": {
				Party p = party(r.l("partyId"));
				List<Long> l = new ArrayList<>(List.of(p.owner));
				l.addAll(list(p.signs.keySet(), k -> p.signs.get(k) == PASSED));
				return arr(l, id -> new JSONObject().put("memberStatus", me != null && me.friends.contains(id))
						.put("memberUser", json(users.get(id))));
			}
			case "getPartyMemberIdentityList": {
				Party p = party(r.l("partyId"));
				if (!member(p, me)) throw no("您不是该派对成员");
				return new JSONObject().put("partyPokerListCount", p.verified.size()).put("redLine", redLine(p))
						.put("couldGetPartySurprise", canSurprise(p)).put("party", json(p, me))
						.put("partyPokerList", arr(list(p.signs.keySet(), k -> p.signs.get(k) == PASSED), id -> new JSONObject()
								.put("partyPoker", cardUrl(p, id)).put("memberUser", json(users.get(id)))));
			}
			case "getSurprise": {
				Party p = own(r);
				if (!canSurprise(p)) throw no(p.surpriseCode.isEmpty() ? "签到人数未达到红线" : "惊喜已领取：" + p.surpriseCode);
				p.surpriseCode = Long.toString(1_000_000_000L + rnd.nextInt(Integer.MAX_VALUE), 36).toUpperCase();
				return p.surpriseCode;
			}
			case "getMyIdentity": {
				Party p = party(r.l("partyId"));
				if (!passed(p, me)) throw no("您还不是该派对的成员");
				return new JSONObject().put("pokerInfo", cardUrl(p, me.id)).put("pokerUser", json(me));
			}
			case "requestIdentityVerify": {
				Party p = party(r.l("partyId"));
				if (!passed(p, me)) throw no("您还不是该派对的成员");
				if (p.status != ONGOING) throw no("派对未在进行中，不能识别身份");
				if (p.verified.contains(me.id)) throw no("您已识别过身份");
				double[] at = where(r);
				if (Double.isNaN(at[0]) || Double.isNaN(at[1])) throw no("无法获取您的位置");
				double d = dist(at, bars.get(p.bar));
				if (d > VERIFY_METRES) throw no("您距离酒吧" + Math.round(d) + "米，请到现场识别身份");
				p.verified.add(me.id);
				return "身份识别成功";
			}
			case "addComment": {
				Party p = party(r.l("partyId"));
				if (r.s("msg").isEmpty()) throw no("评论内容不能为空");
				p.comments.add(post(me, r.s("msg")));
				return "评论成功";
			}
			case "getPartyCommentList": {
				Party p = party(r.l("partyId"));
				if (!r.priv) return page(newest(p.comments), r, Service::json);
				if (!member(p, me)) throw no("只有派对成员可以进入派对大厅");
				return arr(slice(newest(p.blogs), r), Service::json);
			}
			case "addPartyComment": {
				Party p = party(r.l("partyId"));
				if (!member(p, me)) throw no("只有派对成员可以发言");
				if (r.s("msg").isEmpty() && r.files.isEmpty()) throw no("请输入内容或选择图片");
				Post b = post(me, r.s("msg"));
				for (byte[] f : r.files) b.images.add(store(f));
				p.blogs.add(b);
				return json(b);
			}
			case "getUserCreatedPartyList":
				return page(created(who(r)), r, p -> json(p, me));
			case "getUserJoinedPartyList":
				return page(joined(who(r)), r, p -> json(p, me));
			case "getUserBookedPartyList":
				return page(booked(who(r)), r, p -> json(p, me));
			case "getUserRecentCreatedPartyList":
				return page(recent(created(who(r))), r, p -> json(p, me));
			case "getUserRecentJoinedPartyList":
				return page(recent(joined(who(r))), r, p -> json(p, me));
			case "toastParty": {
				Party p = party(r.l("partyId"));
				if (!passed(p, me)) throw no("只有派对成员可以敬酒");
				if (p.status != ONGOING && p.status != ENDED) throw no("派对还没有开始");
				if (!p.toasted.add(me.id)) throw no("您已经敬过酒了");
				users.get(p.owner).points += TOAST_POINTS;
				msg(p.owner, me.id, MSG_PARTY, p, "收到敬酒", me.nickname + " 在派对「" + p.title + "」向您敬酒");
				return "敬酒成功";
			}
			case "getPersonalCenter":
				return new JSONObject().put("personalImage", me.image).put("personalGradeImage", gradeImage(me))
						.put("personalName", me.nickname).put("personalPoints", me.points)
						.put("createdPartyCount", created(me).size()).put("joinedPartyCount", joined(me).size())
						.put("bookedPartyCount", booked(me).size())
						.put("recentPartyCount", recent(created(me)).size() + recent(joined(me)).size())
						.put("myFriendCount", me.friends.size())
						.put("myCollectionCount", list(parties.values(), p -> p.fans.contains(me.id)).size()
								+ list(bars.values(), b -> b.fans.contains(me.id)).size())
						.put("messageCount", list(msgs, m -> m.to == me.id && !m.read).size())
						.put("consecutiveDays", consecutive(me));
			case "getConsecutiveDaysSurprise": {
				int n = consecutive(me);
				if (me.surpriseDay == today()) throw no("今天的惊喜已经领取过了，明天再来吧");
				if (n < SURPRISE_DAYS) throw no("已连续使用" + n + "天，连续使用" + SURPRISE_DAYS + "天即可领取惊喜");
				me.surpriseDay = today();
				me.points += n * DAY_POINTS;
				return "连续使用" + n + "天，获得" + n * DAY_POINTS + "积分惊喜！";
			}
			case "getFriendList":
				return arr(new ArrayList<>(me.friends), id -> json(users.get(id)));
			case "requestFriend": {
				User u = user(r.l("friendId"));
				if (u.id == me.id) throw no("不能添加自己为熟人");
				if (me.friends.contains(u.id)) throw no("你们已经是熟人了");
				msgs.removeIf(m -> m.type == MSG_FRIEND && m.to == u.id && m.from == me.id);
				msg(u.id, me.id, MSG_FRIEND, null, "熟人请求", r.has("msg") ? r.s("msg") : "我是" + me.nickname);
				return "请求已发送";
			}
			case "getFriendRequestMessage":
				return arr(mine(me, MSG_FRIEND), m -> {
					User f = users.get(m.from);
					return new JSONObject().put("id", m.id).put("friendId", f.id).put("friendName", f.nickname)
							.put("friendImage", f.image).put("message", m.content);
				});
			case "friendAction": {
				User f = user(r.l("friendId"));
				int action = r.i("action");
				if (action != 2 && action != 3) throw no("操作无效");
				if (!msgs.removeIf(m -> m.type == MSG_FRIEND && m.to == me.id && m.from == f.id)) throw no("没有该熟人请求");
				if (action == 2) {
					me.friends.add(f.id);
					f.friends.add(me.id);
				}
				msg(f.id, me.id, MSG_SYSTEM, null, "熟人请求", me.nickname + (action == 2 ? " 接受了" : " 拒绝了") + "您的熟人请求");
				return action == 2 ? "已添加为熟人" : "已拒绝";
			}
			case "changeToPasser": {
				User f = user(r.l("friendId"));
				if (!me.friends.remove(f.id)) throw no("对方不是您的熟人");
				f.friends.remove(me.id);
				return "已变为路人";
			}
			case "getMessageList":
				return new JSONObject().put("system", unread(me, MSG_SYSTEM)).put("party", unread(me, MSG_PARTY))
						.put("friend", unread(me, MSG_FRIEND));
			case "getPartyMessage":
			case "getSystemMessage":
				return arr(slice(mine(me, name.equals("getPartyMessage") ? MSG_PARTY : MSG_SYSTEM), r), m -> new JSONObject()
						.put("id", m.id).put("title", m.title).put("content", m.content).put("createTime", m.time).put("partyId", m.party));
			case "clearMessage":
				msgs.removeIf(m -> m.to == me.id && m.type == r.i("type"));
				return "已清空";
			case "deleteMessage":
				if (!msgs.removeIf(m -> m.to == me.id && m.id == r.l("msgId"))) throw no("消息不存在");
				return "已删除";
			case "sendFeedback":
				if (r.s("content").isEmpty()) throw no("请填写反馈内容");
				feedback.add(me.id + ": " + r.s("content"));
				System.out.println("[service] feedback from " + me.nickname + ": " + r.s("content"));
				return "反馈成功";
			default:
				throw new Refusal(404, "没有这个接口：" + name);
		}
	}

	static void checkCode(String mobile, String code) {
		if (code.isEmpty() || !code.equals(codes.get(mobile))) throw no("验证码错误");
	}

	static JSONObject login(Req r, User u) throws Exception {
		r.outToken = UUID.randomUUID().toString();
		tokens.put(r.outToken, u.id);
		if (u.days.add(today())) u.points += DAY_POINTS;
		return json(u);
	}

	static User byMobile(String m) { return users.values().stream().filter(u -> u.mobile.equals(m)).findFirst().orElse(null); }

	static User user(long id) {
		User u = users.get(id);
		if (u == null) throw no("用户不存在");
		return u;
	}

	static User who(Req r) { return r.l("userId") == 0 ? r.me : user(r.l("userId")); }

	static Bar bar(long id) {
		Bar b = bars.get(id);
		if (b == null) throw no("酒吧不存在");
		return b;
	}

	static Party party(long id) {
		Party p = parties.get(id);
		if (p == null) throw no("派对不存在");
		return p;
	}

	static Party own(Req r) {
		Party p = party(r.l("partyId"));
		if (p.owner != r.me.id) throw no("只有组织者可以管理派对");
		return p;
	}

	static void leave(Party p, long id, String reason) {
		if (p.signs.remove(id) == null) throw no(reason);
		p.cards.remove(id);
		p.verified.remove(id);
	}

	static boolean passed(Party p, User u) { return u != null && Objects.equals(p.signs.get(u.id), PASSED); }

	static boolean member(Party p, User u) { return u != null && (p.owner == u.id || passed(p, u)); }

	static int myStatus(Party p, User u) { return u == null ? 0 : p.owner == u.id ? 5 : p.signs.getOrDefault(u.id, 0); }

	/**
	 * Half the member limit rounded up, at least 1: limit 5 gives 3, limit 1 gives 1.
	 */
	static int redLine(Party p) { return Math.max(1, (p.limit + 1) / 2); }

	static boolean canSurprise(Party p) {
		return p.status == ONGOING && p.surpriseCode.isEmpty() && p.verified.size() >= redLine(p);
	}

	/**
	 * Picks a random unused suit-and-rank code among the 52; once all 52 are handed out (limits go
	 * up to 200) a j<n>x code is made, which may repeat.
	 */
	static String card(Party p) {
		List<String> free = new ArrayList<>();
		for (char s : "shdc".toCharArray())
			for (char k : "A23456789TJQK".toCharArray())
				if (!p.cards.containsValue("" + s + k)) free.add("" + s + k);
		return free.isEmpty() ? "j" + rnd.nextInt(1000) + "x" : free.get(rnd.nextInt(free.size()));
	}

	/**
	 * Until a member has verified on site the URL points at card 0, which png() draws as plain
	 * grey.
	 */
	static String cardUrl(Party p, long id) {
		return base + "/img/poker/" + (p.verified.contains(id) ? p.cards.get(id) : "0") + ".png";
	}

	static long popular(Bar b) { return b.fans.size() + list(parties.values(), p -> p.bar == b.id).size(); }

	static long popular(Party p) { return p.signs.size() + p.fans.size() + p.comments.size() + p.views; }

	static List<Party> barParties(Bar b, boolean ongoing) {
		return byDate(list(parties.values(), p -> p.bar == b.id
				&& (ongoing ? p.status == RECRUITING || p.status == ONGOING : p.status == ENDED)), !ongoing);
	}

	static List<Party> created(User u) { return byDate(list(parties.values(), p -> p.owner == u.id), true); }

	static List<Party> joined(User u) { return byDate(list(parties.values(), p -> passed(p, u)), true); }

	static List<Party> booked(User u) {
		return byDate(list(parties.values(), p -> Objects.equals(p.signs.get(u.id), SIGNED)), false);
	}

	static List<Party> recent(List<Party> l) {
		return list(l, p -> (p.status == ONGOING || p.status == ENDED) && p.datetime >= now() - RECENT);
	}

	static List<Party> byDate(List<Party> l, boolean desc) {
		l.sort(desc ? Comparator.comparingLong((Party p) -> -p.datetime) : Comparator.comparingLong((Party p) -> p.datetime));
		return l;
	}

	static <T> List<T> list(Collection<T> c, Predicate<T> f) { return c.stream().filter(f).collect(Collectors.toList()); }

	static <T> Comparator<T> order(Req r, ToLongFunction<T> popular, ToLongFunction<T> date) {
		Comparator<T> c = (a, b) -> 0;
		for (String s : r.sorts) {
			String[] f = s.split(",");
			ToLongFunction<T> key = f[0].equals("popular") ? popular : f[0].equals("datetime") ? date : t -> 0;
			Comparator<T> k = Comparator.comparingLong(key);
			c = c.thenComparing(f.length > 1 && f[1].equalsIgnoreCase("desc") ? k.reversed() : k);
		}
		return c;
	}

	/**
	 * area may be a region id or a city id, via regionCity; area 101 matches bars in regions 1001
	 * to 1003.
	 */
	static boolean inArea(long region, long area) {
		return area <= 0 || region == area || Objects.equals(regionCity.get(region), area);
	}

	static double[] where(Req r) {
		double lon = r.d("longitude"), lat = r.d("latitude");
		// Falls back to the caller's last submitted coordinates when the request has none or sends
		// 0,0; with neither, NaN makes dist() return 0, so distance stops ordering.
		if (Double.isNaN(lon) || Double.isNaN(lat) || lon == 0 && lat == 0) return r.me != null ? new double[]{r.me.lon, r.me.lat} : new double[]{Double.NaN, Double.NaN};
		return new double[]{lon, lat};
	}

	static double dist(double[] at, Bar b) {
		if (Double.isNaN(at[0]) || Double.isNaN(at[1])) return 0;
		double f1 = Math.toRadians(at[1]), f2 = Math.toRadians(b.lat), df = f2 - f1, dl = Math.toRadians(b.lon - at[0]);
		double h = Math.sin(df / 2) * Math.sin(df / 2) + Math.cos(f1) * Math.cos(f2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
	}

	static int consecutive(User u) {
		int n = 0;
		// Counts back from today until a day without activity: days today, yesterday and three
		// days ago give 2.
		for (long d = today(); u.days.contains(d); d--) n++;
		return n;
	}

	static void msg(long to, long from, int type, Party p, String title, String content) {
		Msg m = new Msg();
		m.id = ++seq;
		m.to = to;
		m.from = from;
		m.type = type;
		m.party = p == null ? 0 : p.id;
		m.title = title;
		m.content = content;
		m.time = now();
		msgs.add(m);
	}

	static List<Msg> mine(User u, int type) {
		List<Msg> l = list(msgs, m -> m.to == u.id && m.type == type);
		Collections.reverse(l);
		l.forEach(m -> m.read = true);
		return l;
	}

	static int unread(User u, int type) { return list(msgs, m -> m.to == u.id && m.type == type && !m.read).size(); }

	static Post post(User u, String content) {
		Post p = new Post();
		p.id = ++seq;
		p.user = u.id;
		p.time = now();
		p.content = content;
		return p;
	}

	static List<Post> newest(List<Post> l) {
		List<Post> c = new ArrayList<>(l);
		Collections.reverse(c);
		return c;
	}

	static String store(byte[] data) {
		String key = (++seq) + (data.length > 1 && data[1] == 'P' ? ".png" : ".jpg");
		// Uploads are kept in memory only, and the URL uses the Host header of the request that
		// stored them.
		files.put(key, data);
		return base + "/files/" + key;
	}

	static int[] range(List<?> l, Req r) {
		// Without size the whole list is one page; page is zero-based, e.g. 25 items, size 10,
		// page 2 gives items 20 to 24 and last true.
		int size = r.has("size") ? Math.max(1, r.i("size")) : Math.max(1, l.size()), page = Math.max(0, r.i("page"));
		int from = (int) Math.min(l.size(), (long) page * size);
		return new int[]{from, Math.min(l.size(), from + size), size, page};
	}

	static <T> List<T> slice(List<T> l, Req r) {
		int[] g = range(l, r);
		return l.subList(g[0], g[1]);
	}

	static <T> JSONObject page(List<T> l, Req r, ToJson<T> f) throws Exception {
		int[] g = range(l, r);
		return new JSONObject().put("content", arr(l.subList(g[0], g[1]), f)).put("last", g[1] >= l.size())
				.put("totalElements", l.size()).put("number", g[3]).put("size", g[2]);
	}

	static <T> JSONArray arr(List<T> l, ToJson<T> f) throws Exception {
		JSONArray a = new JSONArray();
		for (T t : l) a.put(f.of(t));
		return a;
	}

	static int grade(User u) { return Math.min(10, 1 + u.points / 100); }

	static String gradeImage(User u) { return base + "/img/grade" + grade(u) + ".png"; }

	static String logo(Bar b) { return base + "/img/bar" + b.id + ".png"; }

	static JSONObject json(User u) throws Exception {
		return new JSONObject().put("id", u.id).put("nickname", u.nickname).put("gender", u.gender).put("age", u.age)
				.put("astro", u.astro).put("industry", u.industry).put("signature", u.signature)
				.put("description", u.description).put("interrests", u.interest).put("userimage", u.image)
				.put("grade", grade(u)).put("gradeImage", gradeImage(u)).put("points", u.points).put("enabled", true)
				.put("joinedDatetime", u.joined).put("updateDatetime", u.updated);
	}

	static JSONObject json(Bar b) throws Exception {
		return new JSONObject().put("id", b.id).put("barname", b.name).put("logoimage", logo(b)).put("address", b.address)
				.put("description", b.description).put("telephone", b.telephone).put("cellphone", b.cellphone)
				.put("longitude", b.lon).put("latitude", b.lat).put("master", b.master).put("type", b.type)
				.put("regionId", b.region).put("popular", popular(b));
	}

	static JSONObject json(Party p, User v) throws Exception {
		boolean own = v != null && v.id == p.owner;
		return new JSONObject().put("id", p.id).put("user", json(users.get(p.owner))).put("bar", json(bars.get(p.bar)))
				.put("title", p.title).put("address", bars.get(p.bar).address).put("datetime", p.datetime)
				.put("members", p.limit).put("description", p.description).put("status", p.status)
				.put("createDatetime", p.created).put("updateDatetime", p.updated).put("partyCode", own ? p.code : "")
				.put("canceledReason", p.canceledReason).put("viewCount", p.views).put("toastCount", p.toasted.size())
				.put("surpriseCode", own ? p.surpriseCode : "").put("isToasted", v != null && p.toasted.contains(v.id))
				.put("bookedCount", p.signs.size()).put("myStatus", myStatus(p, v)).put("popular", popular(p));
	}

	static JSONObject json(Post p) throws Exception {
		return new JSONObject().put("id", p.id).put("user", json(users.get(p.user))).put("content", p.content)
				.put("createDatetime", p.time).put("images", new JSONArray(p.images));
	}

	static byte[] png(String path) throws Exception {
		BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		// Every image is a generated 96x96 placeholder with an 8-pixel white border; the fill
		// comes from the path hash with each channel at least 0x40, and card 0 is a fixed grey.
		int c = path.endsWith("/0.png") ? 0x444444 : 0x404040 | (path.hashCode() & 0xbfbfbf);
		for (int y = 0; y < 96; y++)
			for (int x = 0; x < 96; x++) im.setRGB(x, y, y < 8 || y > 87 || x < 8 || x > 87 ? 0xffffff : c);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "png", o);
		return o.toByteArray();
	}

	static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	static String page(String path, Req r) {
		switch (path) {
			case "/info/rule.html":
				return html("扑克牌中奖规则", "<ol><li>派对开始后，每位通过审核的成员获得一张扑克牌身份卡。</li>"
						+ "<li>到达酒吧" + VERIFY_METRES + "米以内点击识别身份，亮出自己的扑克牌即为签到。</li>"
						+ "<li>签到人数达到派对人数的一半（红线）后，组织者可查看签到奖励兑换码，并领取一次惊喜兑换码。</li>"
						+ "<li>派对结束后兑换码失效。</li></ol>");
			case "/info/guide.html":
				return html("用户须知", "<ol><li>报名后须组织者审核通过才成为派对成员，只有招募中的派对可以报名或取消报名。</li>"
						+ "<li>派对人数为1~200人，创建派对获得" + CREATE_POINTS + "积分。</li>"
						+ "<li>组织者开始派对后，成员到场识别身份；派对开始" + ENDS_AFTER / HOUR + "小时后自动结束。</li>"
						+ "<li>组织者可取消派对，成员可退出派对，都须说明原因。</li></ol>");
			case "/info/instruction.html":
				return html("积分规则", "<ul><li>每天首次使用：+" + DAY_POINTS + "</li><li>创建派对：+" + CREATE_POINTS + "</li>"
						+ "<li>报名通过审核：+" + JOIN_POINTS + "</li><li>收到一次敬酒：+" + TOAST_POINTS + "</li>"
						+ "<li>连续使用" + SURPRISE_DAYS + "天以上，每天可领取一次惊喜：连续天数×" + DAY_POINTS + "</li>"
						+ "<li>等级 = 积分/100 + 1，最高10级</li></ul>");
			case "/h5/party-detail.html": {
				Party p = parties.get(r.l("partyId"));
				if (p == null) return null;
				Bar b = bars.get(p.bar);
				String[] st = {"", "招募中", "进行中", "已取消", "已结束"};
				return html(p.title, "<p>" + st[p.status] + " · " + String.format("%tF %<tR", p.datetime) + "</p><p>" + esc(b.name) + " · "
						+ esc(b.address) + "</p><p>组织者：" + esc(users.get(p.owner).nickname) + " · 已报名" + p.signs.size()
						+ "/" + p.limit + "</p><p>" + esc(p.description) + "</p>");
			}
			default:
				return null;
		}
	}
}
