// Stands in for the app's backend state and its /api requests (see GcsServer): members, captchas (the text-message
// gateway), maintainers, machines, addresses, orders, evaluations, goods and messages, seeded from stubs/data/seed.json.
package gcs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Keeps all backend state in memory lists and maps, loaded from the seed file by the constructor,
 * and answers each /api path from them in the synchronized answer method. Login hands out a token
 * that every path after the public ones must send back with the userId. Any Refuse thrown while
 * handling a request becomes that request's status and message. moveOrder and setAuStatus change
 * orders and identity checks directly, outside any request.
 */
class GcsStore {
	static class Refuse extends RuntimeException {
		final int status;

		Refuse(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static final int PAGE = 10;
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final Map<String, String> captchas = new HashMap<String, String>();
	final Map<String, Long> captchaTimes = new HashMap<String, Long>();
	final List<JSONObject> members, maintainers, machines, addresses, orders, evaluations, collects, goods, messages, publics, failures;
	final JSONArray sliderImgs;
	final JSONObject models;
	String version;
	private int nextId = 1000;
	private final Random random = new Random();

	GcsStore(File seedFile) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		version = seed.getString("version");
		sliderImgs = seed.getJSONArray("sliderImgs");
		models = seed.getJSONObject("models");
		members = list(seed, "members");
		maintainers = list(seed, "maintainers");
		machines = list(seed, "machines");
		addresses = list(seed, "addresses");
		collects = list(seed, "collects");
		goods = list(seed, "goods");
		messages = list(seed, "messages");
		publics = list(seed, "publicMessages");
		failures = list(seed, "failures");
		for (JSONObject f : failures) {
			f.put("id", f.get("failureId"));
		}
		orders = new ArrayList<JSONObject>();
		for (JSONObject o : list(seed, "orders")) {
			o.put("machine", find(machines, "machineId", o.getString("machineId")));
			o.put("address", find(addresses, "addressId", o.getString("addressId")));
			setMaintainer(o, o.getString("maintainerId"));
			orders.add(o);
		}
		evaluations = new ArrayList<JSONObject>();
		for (JSONObject e : list(seed, "evaluations")) {
			JSONObject ev = newEvaluation(find(orders, "orderId", e.getString("orderId")));
			for (Iterator<String> k = e.keys(); k.hasNext(); ) {
				String key = k.next();
				ev.put(key, e.get(key));
			}
			evaluations.add(ev);
		}
	}

	private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = seed.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	static JSONObject find(List<JSONObject> l, String key, String value) {
		for (JSONObject o : l) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	static JSONObject copy(JSONObject o, String... drop) throws JSONException {
		JSONObject c = new JSONObject(o.toString());
		for (String k : drop) {
			c.remove(k);
		}
		return c;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	String id() {
		return String.valueOf(++nextId);
	}

	JSONObject user(JSONObject m) throws JSONException {
		return copy(m, "password", "token", "sort");
	}

	static String arg(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null || "null".equals(v) ? "" : v;
	}

	static double dbl(Map<String, String> p, String k) {
		try {
			return Double.parseDouble(p.get(k));
		} catch (Exception e) {
			throw new Refuse(3, "参数错误：" + k);
		}
	}

	static int num(Map<String, String> p, String k, int def) {
		String v = arg(p, k);
		if (v.isEmpty()) {
			return def;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new Refuse(3, "参数错误：" + k);
		}
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lon2 - lon1) * r / 2);
		double h = a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b;
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	JSONObject maintainer(JSONObject m, double lat, double lon) throws JSONException {
		JSONObject c = copy(m);
		c.put("distance", String.valueOf(Math.round(distance(lat, lon, m.getDouble("lat"), m.getDouble("lon")))));
		return c;
	}

	void setMaintainer(JSONObject order, String userId) throws JSONException {
		JSONObject m = find(maintainers, "userId", userId);
		if (userId.isEmpty() || m == null) {
			order.put("maintainer", JSONObject.NULL).put("maintainerName", "").put("maintainerTellphone", "");
			return;
		}
		JSONObject a = order.getJSONObject("address");
		order.put("maintainer", maintainer(m, a.getDouble("lat"), a.getDouble("lon")));
		order.put("maintainerId", userId).put("maintainerName", m.get("nickName")).put("maintainerTellphone", m.get("telphone"));
	}

	JSONObject newEvaluation(JSONObject order) throws JSONException {
		JSONObject member = find(members, "userId", order.getString("userId"));
		JSONObject m = order.optJSONObject("maintainer");
		JSONObject e = new JSONObject().put("orderId", order.get("orderId")).put("userId", order.get("userId"));
		e.put("memberNickName", member.get("nickName")).put("memberLogoImg", member.get("logoImg"));
		e.put("maintainerNickName", m == null ? "" : m.get("nickName")).put("maintainerLogoImg", m == null ? "" : m.get("logoImg"));
		for (String k : new String[] {"maintainerContent", "memberContent", "maintainerTime", "memberTime"}) {
			e.put(k, "");
		}
		for (String k : new String[] {"serviceAtt", "serviceEff", "serviceTec", "paySpe", "serviceCoo", "maintainerEvaluationStatus", "memberEvaluationStatus"}) {
			e.put(k, 0);
		}
		return e;
	}

	static JSONObject page(List<JSONObject> l, Map<String, String> p) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject o : slice(l, p)) {
			a.put(o);
		}
		return new JSONObject().put("list", a);
	}

	static List<JSONObject> slice(List<JSONObject> l, Map<String, String> p) {
		int from = (Math.max(1, num(p, "currentPage", 1)) - 1) * PAGE;
		return from >= l.size() ? new ArrayList<JSONObject>() : l.subList(from, Math.min(l.size(), from + PAGE));
	}

	static List<JSONObject> newest(List<JSONObject> l, final String key) {
		List<JSONObject> s = new ArrayList<JSONObject>(l);
		Collections.reverse(s);
		Collections.sort(s, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				String x = a.optString(key), y = b.optString(key);
				return x.length() != y.length() ? y.length() - x.length() : y.compareTo(x);
			}
		});
		return s;
	}

	List<JSONObject> mine(List<JSONObject> l, JSONObject me) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : l) {
			if (o.optString("userId").equals(me.optString("userId"))) {
				r.add(o);
			}
		}
		return r;
	}

	JSONObject own(List<JSONObject> l, String key, Map<String, String> p, JSONObject me, String missing) {
		JSONObject o = find(mine(l, me), key, arg(p, key));
		if (o == null) {
			throw new Refuse(3, missing);
		}
		return o;
	}

	String save(byte[] file) {
		String name = "up" + id() + (GcsServer.image(file).equals("image/jpeg") ? ".jpg" : ".png");
		uploads.put(name, file);
		return name;
	}

	String captchaOf(String telphone) {
		return captchas.get(telphone);
	}

	private void checkCaptcha(Map<String, String> p) {
		String code = captchas.get(arg(p, "telphone"));
		if (code == null || !code.equals(arg(p, "captcha"))) {
			throw new Refuse(3, "验证码错误");
		}
		captchas.remove(arg(p, "telphone"));
		captchaTimes.remove(arg(p, "telphone"));
	}

	private JSONObject login(JSONObject m) throws JSONException {
		if (!m.has("token")) {
			m.put("token", UUID.randomUUID().toString().replace("-", ""));
		}
		return new JSONObject().put("token", m.get("token")).put("userId", m.get("userId"));
	}

	private JSONObject me(Map<String, String> p) {
		JSONObject m = find(members, "userId", arg(p, "userId"));
		String token = arg(p, "token");
		if (m == null || !token.equals(m.optString("token"))) {
			throw new Refuse(2, "请重新登录");
		}
		return m;
	}

	private void makeDefault(JSONObject address, JSONObject me) throws JSONException {
		for (JSONObject a : mine(addresses, me)) {
			a.put("isDefault", 0);
		}
		address.put("isDefault", 1);
	}

	private void fillAddress(JSONObject a, Map<String, String> p) throws JSONException {
		dbl(p, "lat");
		dbl(p, "lon");
		for (String k : new String[] {"name", "lat", "lon", "contactTelphone", "contactName"}) {
			a.put(k, arg(p, k));
		}
	}

	synchronized void moveOrder(String orderId, int status, String price, String accPrice, String serviceInfo, String maintainerUserId) throws JSONException {
		JSONObject o = find(orders, "orderId", orderId);
		if (o == null) {
			throw new IllegalArgumentException("no order " + orderId);
		}
		o.put("status", status);
		if (price != null) {
			o.put("price", Double.parseDouble(price));
		}
		if (accPrice != null) {
			o.put("accPrice", Double.parseDouble(accPrice));
		}
		if (serviceInfo != null) {
			o.put("serviceInfo", serviceInfo);
		}
		if (maintainerUserId != null) {
			setMaintainer(o, maintainerUserId);
		}
		String time = status == 1 ? "acceptTime" : status == 2 ? "serviceTime" : status == 5 || status == 7 ? "finishTime" : null;
		if (time != null && o.optString(time).isEmpty()) {
			o.put(time, now());
		}
	}

	synchronized void setAuStatus(String userId, int auStatus, String remark) throws JSONException {
		JSONObject m = find(members, "userId", userId);
		JSONObject au = m.optJSONObject("memberAu");
		if (au == null) {
			au = new JSONObject().put("identityName", "").put("identityCode", "").put("frontImg", "").put("behindImg", "");
			m.put("memberAu", au);
		}
		au.put("auStatus", auStatus).put("remark", remark == null ? "" : remark).put("auTime", now());
		m.put("isAu", auStatus == 2 ? 1 : 0);
	}

	/** Answers one /api request with the envelope {status, message, data}. */
	synchronized String answer(String path, Map<String, String> p, Map<String, byte[]> files) throws JSONException {
		JSONObject r = new JSONObject();
		try {
			Object data = data(path, p, files);
			r.put("status", 0).put("message", "成功").put("data", data == null ? JSONObject.NULL : data);
		} catch (Refuse e) {
			r.put("status", e.status).put("message", e.getMessage()).put("data", JSONObject.NULL);
		}
		return r.toString();
	}

	private Object data(String path, Map<String, String> p, Map<String, byte[]> files) throws JSONException {
		String tel = arg(p, "telphone");
		if (path.startsWith("/api/user/")) {
			JSONObject m = find(members, "telphone", tel);
			if (path.equals("/api/user/login")) {
				if (m == null) {
					throw new Refuse(3, "该手机号未注册");
				}
				if (!m.getString("password").equals(arg(p, "password"))) {
					throw new Refuse(4, "密码错误");
				}
				return login(m);
			} else if (path.equals("/api/user/sendCaptcha")) {
				if (!tel.matches("1\\d{10}")) {
					throw new Refuse(3, "手机号格式不正确");
				}
				if ("1".equals(arg(p, "sendType")) && m == null) {
					throw new Refuse(3, "该手机号未注册");
				}
				if (!"1".equals(arg(p, "sendType")) && m != null) {
					throw new Refuse(3, "该手机号已注册");
				}
				Long last = captchaTimes.get(tel);
				if (last != null && System.currentTimeMillis() - last < 60000) {
					throw new Refuse(1, "已发送验证码");
				}
				String code = String.format("%06d", random.nextInt(1000000));
				captchas.put(tel, code);
				captchaTimes.put(tel, System.currentTimeMillis());
				// Unlike a text-message gateway, nothing is sent here: the code is only printed to
				// standard output, and a tester must read it there to finish register or
				// setPassword.
				System.out.println("captcha " + tel + " " + code);
				return null;
			} else if (path.equals("/api/user/register")) {
				if (m != null) {
					throw new Refuse(3, "该手机号已注册");
				}
				checkCaptcha(p);
				m = new JSONObject().put("userId", id()).put("telphone", tel).put("password", arg(p, "password"));
				m.put("nickName", "用户" + tel.substring(tel.length() - 4)).put("logoImg", "").put("address", "").put("alipayAccount", "");
				m.put("level", 1).put("credibility", 100).put("integral", 0).put("isAu", 0);
				m.put("memberAu", JSONObject.NULL).put("company", JSONObject.NULL).put("sort", "");
				members.add(m);
				return login(m);
			} else if (path.equals("/api/user/setPassword")) {
				if (m == null) {
					throw new Refuse(3, "该手机号未注册");
				}
				checkCaptcha(p);
				m.put("password", arg(p, "newPassword"));
				return null;
			}
		} else if (path.equals("/api/home/getVersion")) {
			return version;
		} else if (path.equals("/api/message/listForPublic")) {
			return page(newest(publics, "publicTime"), p);
		} else if (path.equals("/api/machine/listForModel")) {
			return models;
		} else if (path.equals("/api/failure/listForFailure")) {
			return page(failures, p);
		}
		JSONObject me = me(p);
		if (path.equals("/api/home/prefetch")) {
			int unread = 0;
			for (JSONObject m : mine(messages, me)) {
				unread += m.getInt("isRead") == 0 ? 1 : 0;
			}
			return new JSONObject().put("member", user(me)).put("unReadCount", unread).put("sort", me.getString("sort")).put("sliderImgs", sliderImgs);
		} else if (path.equals("/api/home/sortSet")) {
			if (!arg(p, "value").matches("(\\d+(,\\d+)*)?")) {
				throw new Refuse(3, "菜单格式错误");
			}
			me.put("sort", arg(p, "value"));
		} else if (path.equals("/api/message/listForMember")) {
			JSONArray a = new JSONArray();
			for (JSONObject m : slice(newest(mine(messages, me), "messageTime"), p)) {
				a.put(copy(m, "userId"));
				m.put("isRead", 1);
			}
			return new JSONObject().put("list", a);
		} else if (path.equals("/api/member/info")) {
			return user(me);
		} else if (path.equals("/api/member/update")) {
			for (String k : new String[] {"nickName", "address", "logoImg"}) {
				if (p.containsKey(k)) {
					me.put(k, arg(p, k));
				}
			}
			if (files.containsKey("file")) {
				me.put("logoImg", save(files.get("file")));
			}
		} else if (path.equals("/api/member/company/add")) {
			JSONObject c = new JSONObject().put("isAu", 0);
			for (String k : new String[] {"companyName", "bossName", "address", "phone", "fax", "post", "companyImg"}) {
				c.put(k, arg(p, k));
			}
			if (files.containsKey("file")) {
				c.put("companyImg", save(files.get("file")));
			}
			me.put("company", c);
		} else if (path.equals("/api/member/au/add")) {
			JSONObject au = new JSONObject().put("identityName", arg(p, "identityName")).put("identityCode", arg(p, "identityCode"));
			au.put("frontImg", files.containsKey("frontFile") ? save(files.get("frontFile")) : "");
			au.put("behindImg", files.containsKey("behindFile") ? save(files.get("behindFile")) : "");
			me.put("memberAu", au.put("auStatus", 1).put("auTime", now()).put("remark", ""));
		} else if (path.equals("/api/evaluation/listForMember")) {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject e : mine(evaluations, me)) {
				if (e.getInt("memberEvaluationStatus") == 1 || e.getInt("maintainerEvaluationStatus") == 1) {
					l.add(copy(e).put("latest", e.getString("memberTime").compareTo(e.getString("maintainerTime")) > 0 ? e.get("memberTime") : e.get("maintainerTime")));
				}
			}
			return page(newest(l, "latest"), p);
		} else if (path.equals("/api/evaluation/infoForOrder")) {
			JSONObject o = own(orders, "orderId", p, me, "订单不存在");
			JSONObject e = find(evaluations, "orderId", o.getString("orderId"));
			if (e == null || e.getInt("memberEvaluationStatus") != 1) {
				throw new Refuse(1, "该订单还未评价");
			}
			return e;
		} else if (path.equals("/api/evaluation/evaluateByMember")) {
			JSONObject o = own(orders, "orderId", p, me, "订单不存在");
			if (o.getInt("status") != 5) {
				throw new Refuse(3, "订单未完成，不能评价");
			}
			JSONObject e = find(evaluations, "orderId", o.getString("orderId"));
			if (e == null) {
				evaluations.add(e = newEvaluation(o));
			} else if (e.getInt("memberEvaluationStatus") == 1) {
				throw new Refuse(3, "该订单已评价");
			}
			for (String k : new String[] {"serviceTec", "serviceEff", "serviceAtt"}) {
				int v = num(p, k, 0);
				if (v < 1 || v > 5) {
					throw new Refuse(3, "请为服务评分");
				}
				e.put(k, v);
			}
			e.put("maintainerContent", arg(p, "maintainerContent")).put("maintainerTime", now()).put("memberEvaluationStatus", 1);
			e.put("memberNickName", me.get("nickName")).put("memberLogoImg", me.get("logoImg"));
		} else if (path.equals("/api/address/listForUser")) {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject a : mine(addresses, me)) {
				l.add(a.getInt("isDefault") == 1 ? 0 : l.size(), a);
			}
			return page(l, p);
		} else if (path.equals("/api/address/add") || path.equals("/api/address/update") && arg(p, "addressId").isEmpty()) {
			JSONObject a = new JSONObject().put("addressId", id()).put("userId", me.get("userId")).put("isDefault", 0);
			fillAddress(a, p);
			if ("1".equals(arg(p, "isDefault")) || mine(addresses, me).isEmpty()) {
				makeDefault(a, me);
			}
			addresses.add(a);
		} else if (path.equals("/api/address/update")) {
			JSONObject a = own(addresses, "addressId", p, me, "地址不存在");
			fillAddress(a, p);
			if ("1".equals(arg(p, "isDefault"))) {
				makeDefault(a, me);
			}
		} else if (path.equals("/api/address/setDefault")) {
			makeDefault(own(addresses, "addressId", p, me, "地址不存在"), me);
		} else if (path.equals("/api/address/delete")) {
			addresses.remove(own(addresses, "addressId", p, me, "地址不存在"));
		} else if (path.equals("/api/collect/listForMember")) {
			JSONObject home = find(mine(addresses, me), "isDefault", "1");
			List<JSONObject> l = new ArrayList<JSONObject>();
			List<JSONObject> mc = mine(collects, me);
			Collections.reverse(mc);
			for (JSONObject c : mc) {
				JSONObject m = find(maintainers, "userId", c.getString("collectorEdId"));
				l.add(home == null ? copy(m).put("distance", "0") : maintainer(m, home.getDouble("lat"), home.getDouble("lon")));
			}
			return page(l, p);
		} else if (path.equals("/api/collect/add")) {
			if (find(maintainers, "userId", arg(p, "collectorEdId")) == null) {
				throw new Refuse(3, "维修师傅不存在");
			}
			if (find(mine(collects, me), "collectorEdId", arg(p, "collectorEdId")) == null) {
				collects.add(new JSONObject().put("userId", me.get("userId")).put("collectorEdId", arg(p, "collectorEdId")));
			}
		} else if (path.equals("/api/collect/delete")) {
			collects.remove(own(collects, "collectorEdId", p, me, "未收藏该维修师傅"));
		} else if (path.equals("/api/maintainer/nearbyMaintainer")) {
			double lat = dbl(p, "lat"), lon = dbl(p, "lon");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject m : maintainers) {
				if (arg(p, "type").isEmpty() || arg(p, "type").equals(m.getString("type"))) {
					l.add(maintainer(m, lat, lon));
				}
			}
			Collections.sort(l, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(a.optLong("distance"), b.optLong("distance"));
				}
			});
			return page(l, p);
		} else if (path.equals("/api/machine/listForUser")) {
			List<JSONObject> l = mine(machines, me);
			Collections.reverse(l);
			return page(l, p);
		} else if (path.equals("/api/machine/add") || path.equals("/api/machine/update")) {
			JSONObject m = path.endsWith("add") ? new JSONObject().put("machineId", id()).put("userId", me.get("userId")).put("machineImgs", "")
					: own(machines, "machineId", p, me, "机器不存在");
			for (String k : new String[] {"model", "outCode", "outDate", "machineCode", "machineImgs"}) {
				if (p.containsKey(k) || !m.has(k)) {
					m.put(k, arg(p, k));
				}
			}
			if (files.containsKey("file")) {
				m.put("machineImgs", save(files.get("file")));
			}
			if (path.endsWith("add")) {
				machines.add(m);
			}
		} else if (path.equals("/api/machine/delete")) {
			machines.remove(own(machines, "machineId", p, me, "机器不存在"));
		} else if (path.equals("/api/order/submit")) {
			JSONObject o = new JSONObject().put("orderId", id()).put("userId", me.get("userId")).put("status", 0);
			o.put("machine", own(machines, "machineId", p, me, "请选择机器")).put("address", own(addresses, "addressId", p, me, "请选择地址"));
			o.put("failureName", arg(p, "failureName")).put("failureInfo", arg(p, "failureInfo")).put("serviceInfo", "").put("remark", "");
			o.put("submitTime", now()).put("acceptTime", "").put("serviceTime", "").put("finishTime", "").put("price", 0).put("accPrice", 0);
			o.put("machine", copy(o.getJSONObject("machine"))).put("address", copy(o.getJSONObject("address")));
			if (!arg(p, "maintainerId").isEmpty() && find(maintainers, "userId", arg(p, "maintainerId")) == null) {
				throw new Refuse(3, "维修师傅不存在");
			}
			setMaintainer(o, arg(p, "maintainerId"));
			orders.add(o);
		} else if (path.equals("/api/order/listForMember")) {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject o : slice(newest(mine(orders, me), "submitTime"), p)) {
				l.add(copy(o).put("member", user(me)));
			}
			return new JSONObject().put("list", new JSONArray(l));
		} else if (path.equals("/api/order/cancel")) {
			JSONObject o = own(orders, "orderId", p, me, "订单不存在");
			if (o.getInt("status") > 2) {
				throw new Refuse(3, "该订单不能取消");
			}
			o.put("status", 6).put("remark", arg(p, "remark"));
		} else if (path.equals("/api/order/pay")) {
			JSONObject o = own(orders, "orderId", p, me, "订单不存在");
			if (o.getInt("status") != 3 && o.getInt("status") != 4) {
				throw new Refuse(3, "该订单无需支付");
			}
			o.put("status", 5).put("finishTime", now());
		} else if (path.equals("/api/product/list")) {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject g : goods) {
				if (g.getInt("closeFlag") == 0) {
					l.add(g);
				}
			}
			return page(newest(l, "addTime"), p);
		} else if (path.equals("/api/product/listForUser")) {
			return page(newest(mine(goods, me), "addTime"), p);
		} else if (path.equals("/api/product/closeSell")) {
			own(goods, "productId", p, me, "商品不存在").put("closeFlag", 1);
		} else {
			throw new Refuse(9, "接口不存在");
		}
		return null;
	}
}
