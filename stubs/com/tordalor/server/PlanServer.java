package com.tordalor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the planner's own server, which can't be had here: a small working replacement on
 * 127.0.0.1 that keeps everything in memory. It answers the app's form posts at LxyConfig's URLs
 * with {"state": bool, "msg": text, "info": ...}: accounts with a session kept by the cookie
 * "sid", sync of each user's plans, to-dos and notes, and usage statistics per device key.
 * Start: PlanServer PORT (see README).
 */
public class PlanServer {
	private final HttpServer mServer;
	private final Map<String, JSONObject> mUsers = new HashMap<String, JSONObject>();	// email - user
	private final Map<String, String> mPasswords = new HashMap<String, String>();		// email - password
	private final Map<String, String> mSessions = new HashMap<String, String>();		// sid - email
	private final Map<String, Map<String, JSONArray>> mData = new HashMap<String, Map<String, JSONArray>>();	// "uid/table/key" rows
	private final Map<String, Long> mRevisions = new HashMap<String, Long>();			// "uid/table/key" - revision
	private final Map<String, Map<String, Integer>> mStats = new HashMap<String, Map<String, Integer>>();	// sukey - counts
	private long mRevision = 0;
	private int mLastId = 0;
	private long mLastGid = 0;

	private PlanServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public static PlanServer start(int port) throws IOException {
		return new PlanServer(port);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("PlanServer on http://127.0.0.1:" + port);
	}

	/** The counts uploaded under a device key. */
	public synchronized Map<String, Integer> stats(String sukey) {
		return mStats.get(sukey);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&");
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String sid = parse(cookie == null ? "" : cookie, ";").get("sid");
		String answer;
		try {
			Object info = answer(exchange.getRequestURI().getPath(), form, sid, exchange);
			answer = new JSONObject().put("state", !(info instanceof String)).put("msg", info instanceof String ? info : "")
					.put("info", info instanceof String ? null : info).toString();
		} catch (IllegalArgumentException e) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		} catch (Exception e) {
			answer = "{\"state\":false,\"msg\":" + JSONObject.quote("服务器错误：" + e) + "}";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The info of a success, or the message of a refusal as a String. */
	private Object answer(String path, Map<String, String> form, String sid, HttpExchange exchange) throws Exception {
		String email = form.getOrDefault("email", "");
		JSONObject user = mUsers.get(sid == null ? null : mSessions.get(sid));
		switch (path) {
		case "/muser/register":
			if (mUsers.containsKey(email)) {
				return "该邮箱已注册";
			}
			mUsers.put(email, new JSONObject().put("id", String.valueOf(++mLastId)).put("email", email).put("name", form.get("name")));
			mPasswords.put(email, form.get("password"));
			return login(email, exchange);
		case "/muser/login":
			if (!mUsers.containsKey(email) || !mPasswords.get(email).equals(form.get("password"))) {
				return "邮箱或密码错误";
			}
			return login(email, exchange);
		case "/muser/findpwd":
			return mUsers.containsKey(email) ? new JSONObject().put("email", email) : "该邮箱未注册";
		case "/mstat/upload":
			return stat(form);
		}
		if (!path.startsWith("/muser/") && !path.equals("/msync/all")) {
			throw new IllegalArgumentException(path);
		}
		if (user == null) {
			return "请先登录";
		}
		switch (path) {
		case "/muser/logout":
			mSessions.remove(sid);
			return new JSONObject();
		case "/muser/chgname":
			return user.put("name", form.get("name"));
		case "/muser/chgpwd":
			if (!mPasswords.get(user.getString("email")).equals(form.get("oldpassword"))) {
				return "原密码错误";
			}
			if (!form.getOrDefault("password", "").equals(form.get("repassword"))) {
				return "两次输入的新密码不一致";
			}
			mPasswords.put(user.getString("email"), form.get("password"));
			return new JSONObject();
		default:
			return sync(user.getString("id"), form);
		}
	}

	private JSONObject login(String email, HttpExchange exchange) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		mSessions.put(sid, email);
		exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
		return mUsers.get(email);
	}

	/**
	 * Keeps the rows sent in modify_data (plans, to-dos and notes in the sync columns, times in
	 * milliseconds), gives new plans and notes a gid, and answers [revision, now_local, plan ids,
	 * note ids, plans, to-dos, notes] with the rows changed since the revision sent as last_synctime,
	 * in the download columns with times in seconds and plans referred to by gid.
	 */
	private JSONArray sync(String uid, Map<String, String> form) throws Exception {
		JSONArray modify = new JSONArray(form.get("modify_data"));
		long since = parseLong(form.get("last_synctime"));
		long revision = ++mRevision;
		Map<String, String> planGids = new HashMap<String, String>();	// local _id - gid
		JSONArray planIds = new JSONArray();
		JSONArray noteIds = new JSONArray();
		JSONArray plans = modify.getJSONArray(0);
		for (int i = 0; i < plans.length(); i++) {
			JSONArray p = plans.getJSONArray(i);
			String gid = gid(p.optString(1));
			planGids.put(p.getString(0), gid);
			planIds.put(new JSONArray().put(p.getString(0)).put(gid));
			keep(uid, "plan", gid, new JSONArray().put(gid).put(p.get(2)).put(p.get(3)).put(p.get(4)).put(p.get(5)).put(p.get(6))
					.put(p.get(7)).put(seconds(p, 8)).put(seconds(p, 9)).put(p.get(10)), revision);
		}
		JSONArray todos = modify.getJSONArray(1);
		for (int i = 0; i < todos.length(); i++) {
			JSONArray t = todos.getJSONArray(i);
			String planGid = planGid(t, 1, 0, planGids);
			if (!planGid.equals("0")) {
				keep(uid, "todo", planGid + "/" + t.getString(2), new JSONArray().put(planGid).put(t.get(2)).put(t.get(3))
						.put(seconds(t, 4)).put(t.get(5)), revision);
			}
		}
		JSONArray notes = modify.getJSONArray(2);
		for (int i = 0; i < notes.length(); i++) {
			JSONArray n = notes.getJSONArray(i);
			String gid = gid(n.optString(1));
			noteIds.put(new JSONArray().put(n.getString(0)).put(gid));
			keep(uid, "note", gid, new JSONArray().put(gid).put(planGid(n, 3, 2, planGids)).put(n.get(4)).put(seconds(n, 5))
					.put(seconds(n, 6)).put(n.get(7)).put(n.get(8)), revision);
		}
		return new JSONArray().put(String.valueOf(revision)).put(form.get("now_local")).put(planIds).put(noteIds)
				.put(changed(uid, "plan", since, revision)).put(changed(uid, "todo", since, revision)).put(changed(uid, "note", since, revision));
	}

	private String gid(String gid) {
		return gid.isEmpty() || gid.equals("0") || gid.equals("null") ? String.valueOf(++mLastGid) : gid;
	}

	private static String planGid(JSONArray row, int gidColumn, int idColumn, Map<String, String> planGids) {
		String gid = row.optString(gidColumn);
		if (gid.isEmpty() || gid.equals("0") || gid.equals("null")) {
			gid = planGids.getOrDefault(row.optString(idColumn), "0");
		}
		return gid;
	}

	private void keep(String uid, String table, String key, JSONArray row, long revision) {
		mData.computeIfAbsent(uid + "/" + table, k -> new LinkedHashMap<String, JSONArray>()).put(key, row);
		mRevisions.put(uid + "/" + table + "/" + key, revision);
	}

	/** The user's rows of a table changed after since, leaving out those this sync sent. */
	private JSONArray changed(String uid, String table, long since, long revision) {
		JSONArray rows = new JSONArray();
		for (Map.Entry<String, JSONArray> row : mData.getOrDefault(uid + "/" + table, new HashMap<String, JSONArray>()).entrySet()) {
			long changed = mRevisions.get(uid + "/" + table + "/" + row.getKey());
			if (changed > since && changed != revision) {
				rows.put(row.getValue());
			}
		}
		return rows;
	}

	/** Adds the uploaded counts to the device's key; a device that sends its info gets a new key. */
	private Object stat(Map<String, String> form) throws Exception {
		String sukey = form.get("sukey");
		if (sukey == null && form.containsKey("suinfo")) {
			sukey = UUID.randomUUID().toString().replace("-", "");
			mStats.put(sukey, new HashMap<String, Integer>());
		}
		if (!mStats.containsKey(sukey)) {
			return "未知的设备";
		}
		JSONObject data = new JSONObject(form.getOrDefault("data", "{}"));
		for (java.util.Iterator<String> codes = data.keys(); codes.hasNext();) {
			String code = codes.next();
			mStats.get(sukey).merge(code, data.getInt(code), Integer::sum);
		}
		return new JSONArray().put(sukey);
	}

	private static long seconds(JSONArray row, int column) {
		return parseLong(row.optString(column)) / 1000;
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
			return 0;
		}
	}

	private static Map<String, String> parse(String text, String separator) {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : text.split(separator)) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq).trim(), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1).trim(), StandardCharsets.UTF_8));
			}
		}
		return values;
	}
}
