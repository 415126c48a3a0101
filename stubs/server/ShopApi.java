// Stand-in for the shop API server: the in-memory data (seeded from data.json), sessions, SMS codes and every endpoint.
package server;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.parser.JSONParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class ShopApi {
	private static final String[] LISTS = {"orders", "shopservices", "services", "comments", "cashapplys", "announcements", "awardlist", "list"};
	private static final List<String> TIMES = Arrays.asList("txtime", "ratetime", "createtime", "applytime", "committime", "awardtime");
	private static final List<String> SIGNED = Arrays.asList("/auth/by-pwd", "/index/get", "/order/get/by-tradetime", "/order/detail/get",
			"/shop/index/get/statistics", "/shop/cash/get", "/shop/cash/add", "/shop/shopservice/get", "/shop/totalincome/get",
			"/shop/incomedetail/get", "/shop/comments/get", "/shop/manage/get", "/shop/message/update", "/shop/applycash/get",
			"/shop/feedback", "/shop/announcements/get", "/auth/logonout", "/devicetoken/update", "/shop/award/accountinfo",
			"/shop/award/takecash", "/shop/award/cash/take", "/shop/award/cashapply", "/shop/award/history", "/promotion/get/where",
			"/shop/vocation/apply", "/shop/vocation/apply/status/get", "/shop/cooperation/baseinfo/get", "/shop/pic/update");

	private static class Token {
		String shop;
		boolean auth;
		int pwdVer;
	}

	final String base;
	private final String dataPath;
	private final Random random = new Random();
	private JSONObject data;
	private final Map<String, JSONObject> shops = new HashMap<>();
	private final Map<String, Token> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private int seq;

	ShopApi(String dataPath, String base) {
		this.dataPath = dataPath;
		this.base = base;
	}

	synchronized void reset() throws IOException {
		try {
			data = (JSONObject) new JSONParser(JSONParser.MODE_RFC4627).parse(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8));
		} catch (net.minidev.json.parser.ParseException e) {
			throw new IOException(dataPath + ": " + e);
		}
		relativeTimes(data, System.currentTimeMillis());
		shops.clear();
		tokens.clear();
		codes.clear();
		lastCodes.clear();
		files.clear();
		for (Object s : arr(data, "shops")) shops.put(str(s, "id"), (JSONObject) s);
		for (Object n : arr(data, "images")) files.put((String) n, ShopServer.png(n.hashCode()));
		for (Map.Entry<String, Object> e : obj(data, "pages").entrySet()) files.put(e.getKey(), e.getValue().toString().getBytes(StandardCharsets.UTF_8));
		StringBuilder apk = new StringBuilder();
		for (int i = 0; i < 100; i++) apk.append("Stand-in update package ").append(str(obj(data, "version"), "version")).append(", line ").append(i).append('\n');
		files.put(str(obj(data, "version"), "file"), apk.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Seeded times are minutes before now. */
	private static void relativeTimes(Object o, long now) {
		if (o instanceof JSONObject) {
			for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
				if (TIMES.contains(e.getKey()) && e.getValue() instanceof Number) {
					long m = ((Number) e.getValue()).longValue();
					e.setValue(m > 0 ? now - m * 60000L : 0L);
				} else relativeTimes(e.getValue(), now);
			}
		} else if (o instanceof JSONArray) for (Object i : (JSONArray) o) relativeTimes(i, now);
	}

	synchronized String lastCode(String shop, int type) {
		return lastCodes.get(shop + ":" + type);
	}

	synchronized String deviceToken(String shop) {
		Object d = shops.get(shop).get("devicetoken");
		return d == null ? null : str(d, "devicetoken");
	}

	synchronized byte[] file(String name) {
		return files.get(name);
	}

	/** Stores an uploaded file under a fresh name and answers its URL. */
	synchronized String store(String prefix, String suffix, byte[] bytes) {
		String name = prefix + (++seq) + "-" + Integer.toHexString(random.nextInt(0x10000)) + (suffix.startsWith(".") ? "" : "-")
				+ suffix.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(name, bytes);
		return base + "/files/" + name;
	}

	/** Answers one API call as JSON text, or null for an unknown path. */
	synchronized String call(String path, JSONObject body) {
		JSONObject r = dispatch(path, body.get("params") instanceof JSONObject ? (JSONObject) body.get("params") : new JSONObject(), body);
		return r == null ? null : ((JSONObject) out(r)).toJSONString();
	}

	private JSONObject dispatch(String path, JSONObject p, JSONObject body) {
		Token t;
		switch (path) {
			case "/token/get": {
				if (!shops.containsKey(str(p, "shopid"))) return err(1, "商户账号不存在");
				t = new Token();
				t.shop = str(p, "shopid");
				String tk = UUID.randomUUID().toString().replace("-", "");
				tokens.put(tk, t);
				return ok("token", tk, "expires", 0L);
			}
			case "/vcode/get": {
				t = tokens.get(str(p, "token"));
				int type = (int) num(p, "type");
				if (t == null) return err(1, "令牌无效，请重试");
				if (type < 1 || type > 3) return err(1, "验证码类型错误");
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(t.shop + ":" + type, code);
				lastCodes.put(t.shop + ":" + type, code);
				System.out.println("[sms] shop " + t.shop + " type " + type + " code " + code);
				return ok();
			}
			case "/pwd/update": {
				t = tokens.get(str(p, "token"));
				if (t == null) return err(1, "令牌无效，请重试");
				String code = codes.get(t.shop + ":1"), pwd = null;
				try {
					Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
					c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(md5(code).substring(0, 10).getBytes(StandardCharsets.UTF_8))));
					pwd = new String(c.doFinal(Base64.getDecoder().decode(str(p, "newpwd"))), StandardCharsets.UTF_8).toLowerCase();
				} catch (Exception ignored) {
				}
				if (code == null || pwd == null || !pwd.matches("[0-9a-f]{32}")) return err(1, "验证码错误");
				codes.remove(t.shop + ":1");
				JSONObject shop = shops.get(t.shop);
				shop.put("pwd", pwd);
				shop.put("_pwdver", (int) num(shop, "_pwdver") + 1);
				login(t, str(p, "token"), shop);
				return ok();
			}
			case "/system/version/get": {
				JSONObject v = obj(data, "version");
				return ok("version", str(v, "version"), "link", "/files/" + str(v, "file"), "updateinfo", str(v, "updateinfo"),
						"mandatory", (int) num(v, "mandatory"), "MD5", md5(files.get(str(v, "file"))));
			}
			case "/system/vacationperiod/get": {
				LocalDate d = LocalDate.now();
				return ok("dpperiod", map("startdate", d.plusDays(2).toString(), "enddate", d.plusDays(30).toString()),
						"vocationperiod", map("startdate", d.plusDays(1).toString(), "enddate", d.plusDays(60).toString()));
			}
		}
		if (!SIGNED.contains(path)) return null;
		String tk = str(body, "token");
		t = tokens.get(tk);
		if (t == null) return err(-2001, "登录已失效");
		JSONObject shop = shops.get(t.shop);
		if (num(shop, "down") == 1) return err(-2005, str(shop, "downerror"));
		String pwd = str(shop, "pwd");
		// A shop without a password has no key to sign with until /pwd/update gives it one.
		boolean signed = pwd.isEmpty() || pwd.length() >= 10 && md5(tk + (body.get("id") instanceof Number ? "" + ((Number) body.get("id")).longValue()
				: str(body, "id")) + pwd.substring(0, 10)).equals(str(body, "sign"));
		if (path.equals("/auth/by-pwd")) {
			if (!signed) return err(1, "密码错误");
			login(t, tk, shop);
			return ok("setpassword", pwd.isEmpty() ? 0 : 1, "bindphone", str(shop, "bindphone"));
		}
		if (!t.auth) return err(-2001, "登录已失效");
		if (t.pwdVer != (int) num(shop, "_pwdver")) return err(-2004, "密码已修改，请重新登录");
		if (!tk.equals(shop.get("_latest"))) return err(-2003, "账号已在其他设备登录");
		if (!signed) return err(-2002, "签名错误");
		return signedCall(path, p, shop, tk);
	}

	private void login(Token t, String tk, JSONObject shop) {
		t.auth = true;
		t.pwdVer = (int) num(shop, "_pwdver");
		shop.put("_latest", tk);
	}

	private JSONObject signedCall(String path, JSONObject p, JSONObject shop, String tk) {
		long now = System.currentTimeMillis();
		JSONArray orders = arr(shop, "orders");
		JSONObject info = obj(shop, "shopinfo"), cash = obj(shop, "cash"), award = obj(shop, "award");
		double huzhu = sum(arr(shop, "corpawardlist"), "awardmoney");
		switch (path) {
			case "/index/get": {
				long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
				double amount = 0, today = 0;
				int count = 0;
				for (Object o : orders) {
					amount += num(o, "serviceprice");
					if (num(o, "txtime") >= midnight) {
						count++;
						today += num(o, "serviceprice");
					}
				}
				return ok("amount", round(amount), "todayorder", count, "todayamount", round(today), "orders", byTime(orders, "txtime", 0));
			}
			case "/order/get/by-tradetime":
				return ok("orders", byTime(orders, "txtime", (long) num(p, "tradetime")));
			case "/order/detail/get":
				for (Object o : orders) if (num(o, "oid") == num(p, "orderid")) return ok("order", o);
				return err(1, "订单不存在");
			case "/shop/index/get/statistics": {
				JSONArray all = new JSONArray();
				for (Object list : obj(shop, "comments").values()) all.addAll((JSONArray) list);
				return ok("name", str(info, "name"), "balance", num(cash, "balance"), "bindtel", str(shop, "bindphone"),
						"hasby", (int) num(shop, "hasby"), "hasmr", (int) num(shop, "hasmr"), "rate", mean(all),
						"income", round(sum(orders, "paaamount", "allowance")), "cash", round(sum(arr(shop, "cashapplys"), "applymoney")));
			}
			case "/shop/cash/get": {
				JSONObject r = ok();
				r.putAll(cash);
				return r;
			}
			case "/shop/cash/add": {
				if (!codeOk(shop, 2, p)) return err(1, "验证码错误");
				double money = Math.max(0, num(p, "money")), cur = Math.max(0, num(p, "curmoney"));
				if (money + cur <= 0) return err(1, "请输入提现金额");
				if (money > num(cash, "balance") + 1e-6 || cur > num(cash, "curbalance") + 1e-6) return err(1, "提现金额已超可提现余额");
				codes.remove(str(shop, "id") + ":2");
				cash.put("balance", round(num(cash, "balance") - money));
				cash.put("curbalance", round(num(cash, "curbalance") - cur));
				arr(shop, "cashapplys").add(map("applytime", now, "applymoney", round(money + cur), "status", 3, "remark", "", "latelytime", ""));
				return ok();
			}
			case "/shop/shopservice/get":
				return ok("shopservices", arr(shop, "services"));
			case "/shop/totalincome/get": {
				double service = 0, allowance = 0, week = 0;
				for (Object o : orders) {
					service += num(o, "paaamount");
					allowance += num(o, "allowance");
					if (num(o, "txtime") >= now - 7 * 86400000L) week += num(o, "allowance");
				}
				return ok("totalservice", round(service), "totalallowance", round(allowance), "weekallowance", round(week),
						"allowance", round(allowance - num(shop, "usedallowance")), "usedallowance", num(shop, "usedallowance"));
			}
			case "/shop/incomedetail/get": {
				JSONArray list = new JSONArray();
				for (Object o : orders) list.add(map("servicename", str(o, "servicename"), "tradetime", (long) num(o, "txtime"),
						"paa_amount", num(o, "paaamount"), "shopallowance", num(o, "allowance"), "orderid", (long) num(o, "oid")));
				return ok("services", byTime(list, "tradetime", (long) num(p, "tradetime")));
			}
			case "/shop/comments/get": {
				JSONObject comments = obj(shop, "comments");
				JSONObject r = ok("rate", "" + mean(arr(comments, "1")), "byrate", "" + mean(arr(comments, "3")), "mrrate", "" + mean(arr(comments, "4")));
				r.put("comments", byTime(arr(comments, String.valueOf((int) num(p, "type"))), "createtime", (long) num(p, "createtime")));
				return r;
			}
			case "/shop/manage/get":
				return ok("hasby", (int) num(shop, "hasby"), "hasmr", (int) num(shop, "hasmr"), "shopinfo", info, "pics", arr(shop, "pics"));
			case "/shop/message/update":
				for (String k : new String[]{"contactor", "phone", "openhour", "closehour", "workhournote"}) if (p.containsKey(k)) info.put(k, str(p, k));
				return ok();
			case "/shop/applycash/get":
				return ok("cashapplys", byTime(arr(shop, "cashapplys"), "applytime", (long) num(p, "applytime")));
			case "/shop/feedback":
				arr(shop, "feedbacks").add(map("comment", str(p, "comment"), "committime", now));
				return ok();
			case "/shop/announcements/get":
				return ok("announcements", byTime(arr(shop, "announcements"), "committime", (long) num(p, "committime")));
			case "/auth/logonout":
				tokens.remove(tk);
				return ok();
			case "/devicetoken/update":
				shop.put("devicetoken", map("devicetoken", str(p, "devicetoken"), "appversion", str(p, "appversion"), "osversion", str(p, "osversion")));
				return ok();
			case "/shop/award/accountinfo":
				return ok("awardurl", str(award, "awardurl"), "moreinfo", str(award, "moreinfo"), "totalaward", num(award, "totalaward"),
						"pickedcash", num(award, "pickedcash"), "cash", round(num(award, "othercash") + huzhu), "awardlist", byPage(arr(shop, "awardlist"), "awardtime", 1));
			case "/shop/award/takecash":
				return ok("issuebank", str(award, "issuebank"), "bankcard", str(award, "bankcard"), "cardowner", str(award, "cardowner"),
						"phone", str(award, "phone"), "cash", round(num(award, "othercash") + huzhu), "mincash", str(award, "mincash"),
						"maxcash", str(award, "maxcash"), "othercash", num(award, "othercash"), "huzhucash", round(huzhu), "corpawardlist", arr(shop, "corpawardlist"));
			case "/shop/award/cash/take": {
				if (!codeOk(shop, 3, p)) return err(1, "验证码错误");
				double money;
				try {
					money = str(p, "money").isEmpty() ? 0 : Double.parseDouble(str(p, "money"));
				} catch (NumberFormatException e) {
					return err(1, "提现金额有误");
				}
				List<Object> picked = new ArrayList<>();
				double mutual = 0;
				for (String id : str(p, "corpids").split(",")) {
					if (id.trim().isEmpty()) continue;
					Object found = null;
					for (Object o : arr(shop, "corpawardlist")) if (String.valueOf((long) num(o, "awardid")).equals(id.trim())) found = o;
					if (found == null) return err(1, "互助订单不存在或已提现");
					picked.add(found);
					mutual += num(found, "awardmoney");
				}
				if (money + mutual <= 0) return err(1, "提现金额必须大于0");
				if (money > num(award, "othercash") + 1e-6) return err(1, "提现金额已超可提现余额");
				codes.remove(str(shop, "id") + ":3");
				award.put("othercash", round(num(award, "othercash") - money));
				award.put("pickedcash", round(num(award, "pickedcash") + money + mutual));
				arr(shop, "corpawardlist").removeAll(picked);
				arr(shop, "awardcashapplys").add(map("applymoney", round(money + mutual), "cashcard", str(award, "bankcard"), "committime", now,
						"openaccount", str(award, "issuebank"), "remark", "", "status", 3));
				return ok();
			}
			case "/shop/award/cashapply":
				return ok("list", byPage(arr(shop, "awardcashapplys"), "committime", (int) num(p, "pageno")));
			case "/shop/award/history":
				return ok("awardlist", byPage(arr(shop, "awardlist"), "awardtime", (int) num(p, "pageno")));
			case "/promotion/get/where": {
				JSONArray list = new JSONArray();
				for (Object o : arr(shop, "promotions")) if (num(o, "type") == num(p, "type")) list.add(o);
				return ok("promotions", list);
			}
			case "/shop/vocation/apply": {
				boolean dp = !str(p, "dpstartdate").isEmpty(), vc = !str(p, "vocationstartdate").isEmpty();
				if (!dp && !vc) return err(1, "请选择具体日期后再提交");
				put(obj(shop, "vacation"), "status", 1, "statusdesc", "审核中", "doublepriceflag", dp ? 1 : 0, "voationflag", vc ? 1 : 0,
						"dpstartdate", str(p, "dpstartdate"), "dpenddate", str(p, "dpendate"),
						"vstartdate", str(p, "vocationstartdate"), "venddate", str(p, "vocationenddate"));
				return ok();
			}
			case "/shop/vocation/apply/status/get": {
				JSONObject r = ok("doublepricetip", "", "statusdesc", "提交申请");
				r.putAll(obj(shop, "vacation"));
				return r;
			}
			case "/shop/cooperation/baseinfo/get": {
				JSONObject r = ok();
				r.putAll(obj(shop, "cooperation"));
				return r;
			}
			case "/shop/pic/update": {
				JSONArray pics = arr(shop, "pics");
				for (String item : str(p, "pics").split(",")) {
					int at = item.lastIndexOf('@');
					if (at < 0) continue;
					String url = item.substring(0, at).startsWith(base) ? item.substring(base.length(), at) : item.substring(0, at);
					Object found = null;
					long id = 0;
					for (Object o : pics) {
						if (str(o, "pic").equals(url)) found = o;
						id = Math.max(id, (long) num(o, "id"));
					}
					if (item.endsWith("@1") && found != null) pics.remove(found);
					if (item.endsWith("@0") && found == null) pics.add(map("pic", url, "status", 1, "id", id + 1));
				}
				return ok();
			}
		}
		return null;
	}

	/** The withdrawal code: vcode is MD5 of the code last issued for that shop and type. */
	private boolean codeOk(JSONObject shop, int type, JSONObject p) {
		String code = codes.get(str(shop, "id") + ":" + type);
		return code != null && md5(code).equalsIgnoreCase(str(p, "vcode"));
	}

	/** The 10 newest items older than cursor (all when cursor is 0), newest first. */
	private static JSONArray byTime(JSONArray list, String key, long cursor) {
		JSONArray r = new JSONArray();
		for (Object o : sorted(list, key)) if (r.size() < 10 && (cursor <= 0 || num(o, key) < cursor)) r.add(o);
		return r;
	}

	/** Page pageno (from 1) of 10, newest first. */
	private static JSONArray byPage(JSONArray list, String key, int pageno) {
		List<Object> s = sorted(list, key);
		int from = Math.min(s.size(), (Math.max(pageno, 1) - 1) * 10);
		JSONArray r = new JSONArray();
		r.addAll(s.subList(from, Math.min(s.size(), from + 10)));
		return r;
	}

	private static List<Object> sorted(JSONArray list, String key) {
		List<Object> s = new ArrayList<>(list);
		s.sort((a, b) -> Double.compare(num(b, key), num(a, key)));
		return s;
	}

	/** A deep copy for the wire; /files/ paths get this server's address in front. */
	private Object out(Object o) {
		if (o instanceof JSONObject) {
			JSONObject r = new JSONObject();
			for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) r.put(e.getKey(), out(e.getValue()));
			return r;
		}
		if (o instanceof JSONArray) {
			JSONArray r = new JSONArray();
			for (Object i : (JSONArray) o) r.add(out(i));
			return r;
		}
		return o instanceof String && ((String) o).startsWith("/files/") ? base + o : o;
	}

	private static JSONObject put(JSONObject r, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	private static JSONObject map(Object... kv) {
		return put(new JSONObject(), kv);
	}

	private static JSONObject ok(Object... kv) {
		return put(map("rc", 0), kv);
	}

	private static JSONObject err(int rc, String error) {
		JSONObject r = map("rc", rc, "error", error);
		for (String k : LISTS) r.put(k, new JSONArray());
		return r;
	}

	/** The total of these keys over the list. */
	private static double sum(JSONArray list, String... keys) {
		double sum = 0;
		for (Object o : list) for (String k : keys) sum += num(o, k);
		return sum;
	}

	/** The mean rating of these comments to one decimal, 0 for none. */
	private static double mean(JSONArray comments) {
		return comments.isEmpty() ? 0 : Math.round(sum(comments, "rating") / comments.size() * 10) / 10.0;
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static JSONObject obj(Object o, String key) {
		Object v = ((JSONObject) o).get(key);
		if (!(v instanceof JSONObject)) ((JSONObject) o).put(key, v = new JSONObject());
		return (JSONObject) v;
	}

	private static JSONArray arr(Object o, String key) {
		Object v = ((JSONObject) o).get(key);
		if (!(v instanceof JSONArray)) ((JSONObject) o).put(key, v = new JSONArray());
		return (JSONArray) v;
	}

	private static String str(Object o, String key) {
		Object v = ((JSONObject) o).get(key);
		return v == null ? "" : v.toString();
	}

	private static double num(Object o, String key) {
		Object v = ((JSONObject) o).get(key);
		if (v instanceof Number) return ((Number) v).doubleValue();
		try {
			return v == null ? 0 : Double.parseDouble(v.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String md5(Object s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s instanceof byte[] ? (byte[]) s : String.valueOf(s).getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d) b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
