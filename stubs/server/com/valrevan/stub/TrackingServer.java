/*
 * Stands in for the fleet-tracking server (webInterface/Handler.ashx and version/android/version.xml),
 * which can't be had here. It commands vehicles, so it stays plain, but every answer is computed
 * from its data file stubs/server/fleet.json and the request.
 *
 * For tests: start(port) (0 = a free port), url(), stop(); data() is the live state (the loaded
 * fleet.json as changed by requests: "remarks", "shops", "fences", "oil" {systemNo: "cut"|"on"},
 * "feedback"); requests() lists the Method of each request received in order
 * ("version.xml" for the version file, the path for anything else).
 */
package com.valrevan.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TrackingServer implements HttpHandler {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter READ = DateTimeFormatter.ofPattern("yyyy-M-d H:m[:s]");
	private static final Pattern SESSION = Pattern.compile("ASP\\.NET_SessionId=\"?([^;,\"\\s]+)");
	private static final String ON = "开启", OFF = "关闭";
	private static final List<String> METHODS = Arrays.asList("SessionHeartbeat", "GetVehicleData",
			"GetVehicleBySystemNo", "GetVehicleLocation", "GetAlarmList", "VehicleOperational",
			"GetVehHistoryData", "VehicleMileage", "MyMessage", "GetMy4SShop", "AddMy4SShop",
			"UpdateMy4SShop", "DeleteMy4SShop", "GetMyRemark", "AddMyRemark", "UpdateMyRemark",
			"DeleteMyRemark", "GetOilReport", "AddFeedback", "GetFenceInfo", "AddFenceInfo",
			"SetFenceInfoSwitch", "GetVehicleRestTime");

	private final HttpServer server;
	private final JSONObject data;
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final List<String> requests = new ArrayList<String>();

	/** A request the server refuses; the message is the reason sent back. */
	private static class Refused extends RuntimeException {
		Refused(String reason) {
			super(reason);
		}
	}

	private TrackingServer(HttpServer server, JSONObject data) {
		this.server = server;
		this.data = data;
	}

	public static TrackingServer start(int port) throws IOException {
		// Requests change only this parsed copy and nothing writes it back to fleet.json, so every
		// start() begins again from the file.
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile()), UTF_8), Feature.OrderedField);
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		TrackingServer ts = new TrackingServer(s, data);
		s.createContext("/", ts);
		s.start();
		return ts;
	}

	private static Path dataFile() throws FileNotFoundException {
		for (Path d = Paths.get(System.getProperty("user.dir")).toAbsolutePath(); d != null; d = d.getParent()) {
			Path f = d.resolve("stubs/server/fleet.json");
			if (Files.exists(f)) {
				return f;
			}
		}
		throw new FileNotFoundException("stubs/server/fleet.json");
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized JSONObject data() {
		return data;
	}

	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		synchronized (this) {
			if (path.equals("/version/android/version.xml")) {
				requests.add("version.xml");
				body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<version><v>" + data.getIntValue("version")
						+ "</v></version>").getBytes(UTF_8);
				type = "text/xml; charset=utf-8";
			} else if (path.equals("/webInterface/Handler.ashx")) {
				Map<String, String> p = form(ex.getRequestURI().getRawQuery());
				p.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
				String method = p.get("Method");
				requests.add(method);
				JSONObject reply;
				try {
					reply = answer(method, p, ex);
				} catch (Refused e) {
					reply = fail(e.getMessage());
				}
				body = reply.toJSONString().getBytes(UTF_8);
			} else {
				requests.add(path);
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private JSONObject answer(String method, Map<String, String> p, HttpExchange ex) {
		if ("UserLogin".equals(method)) {
			String name = need(p, "userName"), password = need(p, "password");
			JSONObject u = user(name);
			if (u == null || !password.equals(u.getString("Password"))) {
				return fail("用户名或密码错误");
			}
			String sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, name);
			ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + sid + "; Path=/");
			return ok(u.getJSONObject("Account")); // none for a user who signs in by vehicle number
		}
		if ("AddressTranslate".equals(method)) {
			double lng = number(p, "Longitude"), lat = number(p, "Latitude");
			JSONObject near = null;
			double best = Double.MAX_VALUE;
			for (JSONObject place : list("places")) {
				// Instead of geocoding, the nearest entry of the fixed places list is named, with
				// longitude gaps scaled by cos(latitude). At latitude 60 a place 0.2° east counts
				// as 0.1 and beats one 0.15° north. If the list is empty the request is refused.
				double dx = (place.getDoubleValue("Longitude") - lng) * Math.cos(Math.toRadians(lat));
				double dy = place.getDoubleValue("Latitude") - lat;
				if (dx * dx + dy * dy < best) {
					best = dx * dx + dy * dy;
					near = place;
				}
			}
			return near == null ? fail("无法解析该位置") : ok(near.getString("Name"));
		}
		if (!METHODS.contains(method)) {
			return fail("未知的方法: " + method);
		}
		// The Cookie header's value list is matched as text, so a quoted or unquoted session id
		// anywhere in it counts. Nothing removes an entry from sessions, so a login stays valid
		// until stop().
		Matcher m = SESSION.matcher(String.valueOf(ex.getRequestHeaders().get("Cookie")));
		String user = m.find() ? sessions.get(m.group(1)) : null;
		if (user == null) {
			return fail("未登录或会话已过期");
		}
		Set<String> mine = vehiclesOf(user);
		switch (method) {
		case "SessionHeartbeat":
			return ok(null);
		case "GetVehicleData": {
			if (!user.equals(need(p, "userName"))) {
				return fail("无权查看该用户的车辆");
			}
			JSONArray out = new JSONArray();
			for (JSONObject mc : list("motorcades")) {
				JSONArray vs = new JSONArray();
				for (Object no : mc.getJSONArray("Vehicles")) {
					if (mine.contains(no)) {
						vs.add(vehicle(mine, (String) no));
					}
				}
				if (!vs.isEmpty()) {
					out.add(obj("Motorcade", obj("MotorcadeName", mc.getString("MotorcadeName")), "Vehicles", vs));
				}
			}
			return ok(out);
		}
		case "GetVehicleBySystemNo":
			return ok(vehicle(mine, need(p, "systemNo")));
		case "GetVehicleLocation": {
			String no = p.get("systemNo");
			if (no == null) {
				throw new Refused("缺少参数: systemNo");
			}
			if (!no.isEmpty()) {
				vehicle(mine, no);
			}
			JSONArray out = new JSONArray();
			for (JSONObject l : list("locations")) {
				if (mine.contains(l.getString("SystemNo")) && (no.isEmpty() || no.equals(l.getString("SystemNo")))) {
					JSONObject c = copy(l, "TimeOffset", "RestTimeOffset");
					// Times are made from each row's minute offset against the current clock, not
					// stored. With the clock at 10:00, TimeOffset -45 gives 09:15 that day, so
					// recent-looking data appears on every run.
					c.put("Time", time(l.getIntValue("TimeOffset")));
					c.put("ServerTime", c.get("Time"));
					out.add(c);
				}
			}
			return ok(out);
		}
		case "GetAlarmList": {
			JSONArray out = new JSONArray();
			for (JSONObject a : list("alarms")) {
				if (mine.contains(a.getString("SystemNo"))) {
					JSONObject c = copy(a, "TimeOffset");
					c.put("Time", time(a.getIntValue("TimeOffset")));
					out.add(c);
				}
			}
			return ok(out);
		}
		case "VehicleOperational": {
			String no = need(p, "systemNo");
			vehicle(mine, no);
			int value = (int) number(p, "Value");
			if (number(p, "operate") != 1 || (value != 0 && value != 1)) {
				return fail("不支持的操作");
			}
			// A last fix more than 30 minutes old counts as offline. Otherwise the only effect is
			// the entry in data's oil map, and no command goes to any vehicle.
			if (location(no).getIntValue("TimeOffset") < -30) {
				return fail("车辆不在线，指令未下发");
			}
			data.getJSONObject("oil").put(no, value == 1 ? "cut" : "on");
			return ok(value == 1 ? "断油成功" : "恢复油路成功");
		}
		case "GetVehHistoryData": {
			String no = need(p, "systemNo"), date = need(p, "date");
			vehicle(mine, no);
			String from = when(date, need(p, "startTime")), to = when(date, need(p, "endTime"));
			JSONArray out = new JSONArray();
			for (JSONObject h : list("history")) {
				String t = day(h.getIntValue("Day")) + " " + h.getString("At");
				if (no.equals(h.getString("SystemNo")) && t.compareTo(from) >= 0 && t.compareTo(to) <= 0) {
					JSONObject c = copy(h, "SystemNo", "Day", "At");
					c.put("Time", t);
					out.add(c);
				}
			}
			return ok(out);
		}
		case "VehicleMileage": {
			String no = need(p, "systemNo");
			vehicle(mine, no);
			String metres = data.getJSONObject("mileage").getString(no);
			return metres == null ? fail("没有该车辆的里程数据") : ok(metres);
		}
		case "MyMessage":
			return ok(own("messages", user));
		case "GetMy4SShop":
			return ok(own("shops", user));
		case "GetMyRemark":
			return ok(own("remarks", user));
		case "AddMy4SShop":
			data.getJSONArray("shops").add(obj("ID", nextId("shops"), "UserName", user,
					"ShopName", need(p, "ShopName"), "Address", need(p, "Address")));
			return ok("添加成功");
		case "AddMyRemark":
			data.getJSONArray("remarks").add(obj("ID", nextId("remarks"), "UserName", user,
					"Remark", need(p, "Remark")));
			return ok("添加成功");
		case "UpdateMy4SShop": {
			JSONObject s = item("shops", user, p);
			s.put("ShopName", need(p, "ShopName"));
			s.put("Address", need(p, "Address"));
			return ok("修改成功");
		}
		case "UpdateMyRemark":
			item("remarks", user, p).put("Remark", need(p, "Remark"));
			return ok("修改成功");
		case "DeleteMy4SShop":
			data.getJSONArray("shops").remove(item("shops", user, p));
			return ok("删除成功");
		case "DeleteMyRemark":
			data.getJSONArray("remarks").remove(item("remarks", user, p));
			return ok("删除成功");
		case "GetOilReport": {
			String no = need(p, "systemNo");
			vehicle(mine, no);
			String from = when(need(p, "startTime"), null).substring(0, 10);
			String to = when(need(p, "endTime"), null).substring(0, 10);
			JSONArray out = new JSONArray();
			double sum = 0;
			for (JSONObject f : list("fuel")) {
				String d = day(f.getIntValue("Day"));
				if (no.equals(f.getString("SystemNo")) && d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
					double oil = f.getDoubleValue("Oil"), km = f.getDoubleValue("Km");
					sum += oil;
					out.add(obj("Data", d, "Oil", f.getString("Oil"),
							"AvgOil", String.format("%.1f", km > 0 ? oil * 100 / km : 0), "SumOil", String.format("%.1f", sum)));
				}
			}
			return ok(out);
		}
		case "AddFeedback":
			data.getJSONArray("feedback").add(obj("UserName", user, "FeedbackName", p.get("FeedbackName"),
					"FeedbackContent", need(p, "FeedbackContent"), "Time", time(0)));
			return ok("提交成功");
		case "GetFenceInfo": {
			String no = need(p, "systemNo");
			vehicle(mine, no);
			JSONObject fence = data.getJSONObject("fences").getJSONObject(no);
			if (fence == null) {
				return fail("该车辆未设置电子围栏");
			}
			JSONObject reply = ok(null);
			reply.put("desc", fence);
			return reply;
		}
		case "AddFenceInfo": {
			String no = need(p, "systemNo"), center = need(p, "CenterPoint");
			vehicle(mine, no);
			String[] lngLat = center.split(",");
			int radius = (int) number(p, "Radius");
			if (lngLat.length != 2 || radius <= 0) {
				return fail("围栏参数无效");
			}
			number(lngLat[0], "CenterPoint");
			number(lngLat[1], "CenterPoint");
			JSONObject old = data.getJSONObject("fences").getJSONObject(no);
			data.getJSONObject("fences").put(no, obj("CenterPoint", center.replace(" ", ""), "Radius", String.valueOf(radius),
					"IsSwitch", old == null ? ON : old.getString("IsSwitch")));
			return ok("设置成功");
		}
		case "SetFenceInfoSwitch": {
			String no = need(p, "systemNo"), on = need(p, "IsSwitch");
			vehicle(mine, no);
			JSONObject fence = data.getJSONObject("fences").getJSONObject(no);
			if (fence == null) {
				return fail("该车辆未设置电子围栏");
			}
			if (!on.equals(ON) && !on.equals(OFF)) {
				return fail("参数无效: IsSwitch");
			}
			fence.put("IsSwitch", on);
			return ok("设置成功");
		}
		default: { // GetVehicleRestTime
			String no = need(p, "systemNo");
			vehicle(mine, no);
			JSONObject l = location(no);
			if (!"0".equals(l.getString("Velocity"))) {
				return fail("车辆行驶中");
			}
			JSONObject reply = ok(null);
			reply.put("desc", obj("RestTime", time(l.containsKey("RestTimeOffset")
					? l.getIntValue("RestTimeOffset") : l.getIntValue("TimeOffset"))));
			return reply;
		}
		}
	}

	// ---- replies ----

	private static JSONObject ok(Object result) {
		JSONObject r = obj("res", true);
		if (result != null) {
			r.put("result", result);
		}
		return r;
	}

	private static JSONObject fail(String reason) {
		return obj("res", false, "desc", reason);
	}

	private static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	private static JSONObject copy(JSONObject o, String... without) {
		JSONObject c = (JSONObject) o.clone();
		for (String k : without) {
			c.remove(k);
		}
		return c;
	}

	// ---- data ----

	@SuppressWarnings("unchecked")
	private List<JSONObject> list(String key) {
		return (List<JSONObject>) (List<?>) data.getJSONArray(key);
	}

	private JSONObject user(String name) {
		for (JSONObject u : list("users")) {
			if (u.getString("UserName").equals(name)) {
				return u;
			}
		}
		return null;
	}

	/** The system numbers a user may see: its own vehicle, or those of its motorcades. */
	private Set<String> vehiclesOf(String name) {
		JSONObject u = user(name);
		Set<String> s = new LinkedHashSet<String>();
		if (u.containsKey("Vehicle")) {
			s.add(u.getString("Vehicle"));
		} else {
			for (JSONObject mc : list("motorcades")) {
				if (u.getJSONArray("Motorcades").contains(mc.getInteger("ID"))) {
					s.addAll(mc.getJSONArray("Vehicles").toJavaList(String.class));
				}
			}
		}
		return s;
	}

	private JSONObject vehicle(Set<String> mine, String systemNo) {
		for (JSONObject v : list("vehicles")) {
			if (mine.contains(systemNo) && v.getString("SystemNo").equals(systemNo)) {
				return v;
			}
		}
		throw new Refused("无此车辆: " + systemNo);
	}

	private JSONObject location(String systemNo) {
		for (JSONObject l : list("locations")) {
			if (l.getString("SystemNo").equals(systemNo)) {
				return l;
			}
		}
		throw new Refused("没有该车辆的位置");
	}

	/** A user's rows of a list, without the owner's name. */
	private JSONArray own(String key, String user) {
		JSONArray out = new JSONArray();
		for (JSONObject o : list(key)) {
			if (user.equals(o.getString("UserName"))) {
				out.add(copy(o, "UserName"));
			}
		}
		return out;
	}

	/** The user's row of a list whose ID the request names. */
	private JSONObject item(String key, String user, Map<String, String> p) {
		int id = (int) number(p, "ID");
		for (JSONObject o : list(key)) {
			if (o.getIntValue("ID") == id && user.equals(o.getString("UserName"))) {
				return o;
			}
		}
		throw new Refused("记录不存在: " + id);
	}

	private int nextId(String key) {
		int max = 0;
		for (JSONObject o : list(key)) {
			max = Math.max(max, o.getIntValue("ID"));
		}
		return max + 1;
	}

	// ---- requests and times ----

	private static Map<String, String> form(String s) {
		Map<String, String> p = new HashMap<String, String>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
						eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		return p;
	}

	private static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty()) {
			throw new Refused("缺少参数: " + key);
		}
		return v.trim();
	}

	private static double number(Map<String, String> p, String key) {
		return number(need(p, key), key);
	}

	private static double number(String s, String key) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			throw new Refused("参数无效: " + key);
		}
	}

	private static String time(int minutesFromNow) {
		return LocalDateTime.now().plusMinutes(minutesFromNow).format(TIME);
	}

	private static String day(int daysFromToday) {
		return LocalDate.now().plusDays(daysFromToday).toString();
	}

	/** "yyyy-MM-dd HH:mm:ss" of a date and a time of day, or of a full date and time (date null). */
	private static String when(String date, String timeOfDay) {
		String s = timeOfDay == null ? date : timeOfDay.contains("-") ? timeOfDay : date + " " + timeOfDay;
		try {
			return LocalDateTime.parse(s.trim(), READ).format(TIME);
		} catch (RuntimeException e) {
			throw new Refused("时间格式错误: " + s);
		}
	}
}
