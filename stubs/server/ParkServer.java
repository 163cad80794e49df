// Stand-in for the app's own server (www.parkservice.example, www.parkcar.example), which can't be had:
// a small working server on the JDK's built-in HTTP server over stubs/server/data.json. Every answer is
// computed from the request and the stored data; what the app tells it (users, positions, orders) is kept
// in memory for the life of the process. The hosts file stubs/hosts points both host names at 127.0.0.1.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkServer {

	/** The stored data, loaded from data.json; tests may read and change it. */
	public static JSONObject data;
	/** What the app told the server: users by id, shared positions by phone, orders, trade numbers. */
	public static final JSONArray users = new JSONArray();
	public static final Map<String, JSONObject> positions = new HashMap<String, JSONObject>();
	public static final JSONArray orders = new JSONArray();
	public static final Map<String, String> trades = new HashMap<String, String>();
	public static final Map<String, String> userPlates = new HashMap<String, String>();
	public static final Map<String, JSONObject> pushParams = new HashMap<String, JSONObject>();

	private static HttpServer server;
	private static File dir;

	/**
	 * Starts the server once per process, at the address the hosts setting gives the app's host (127.0.0.1 in
	 * stubs/hosts) and the port of the setting park_car.server.port (80).
	 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		dir = new File(System.getProperty("park_car.server.dir", "stubs/server"));
		try {
			data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), "UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		int port = Integer.parseInt(System.getProperty("park_car.server.port", "80"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.parkservice.example"), port), 0);
		server.createContext("/", ParkServer::handle);
		server.start();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/pic/") || path.startsWith("/app/")) {
				File file = new File(dir, path.substring(1));
				byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				send(ex, file.isFile() ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND, body);
				return;
			}
			Map<String, String> p = form(ex);
			String charset = path.equals("/api/menuorder/") ? "GBK" : "UTF-8";
			send(ex, HttpURLConnection.HTTP_OK, answer(path, p).toString().getBytes(charset));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The posted form, decoded in the charset its Content-Type names (UTF-8 when none). */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int at = type.toLowerCase().indexOf("charset=");
		Charset charset = Charset.forName(at < 0 ? "UTF-8" : type.substring(at + 8).trim());
		String body = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			body = body.isEmpty() ? query : body + "&" + query;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"),
						new String(URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1").getBytes("ISO-8859-1"), charset));
			}
		}
		return map;
	}

	static Object answer(String path, Map<String, String> p) throws JSONException {
		switch (path) {
		case "/api/advert/":
			return listAnswer(data.getJSONObject("adverts").optJSONArray(p.get("type")), 1, "没有广告");
		case "/api/menuorder/":
			return listAnswer(data.getJSONArray("menu"), 1, "没有菜单");
		case "/api/zxxa/souchewei/":
			return near(data.getJSONArray("parks"), p.get("from_lng"), p.get("from_lat"), p.get("distance"), "distance");
		case "/api/zxxa/portnum/":
			return portNum(p.get("ids"));
		case "/api/origina/":
			return listAnswer(near(data.getJSONArray("stations"), p.get("lng"), p.get("lat"), p.get("distance"), "dist"), 1, null);
		case "/api/carhelp/":
			return listAnswer(near(data.getJSONArray("rescues"), p.get("lng"), p.get("lat"), p.get("distance"), "dist"), 1, null);
		case "/api/findme/":
			return findMe(p);
		case "/api/zxxa/car_license/":
			return listAnswer(where(data.getJSONArray("arrears"), "car_license", p.get("car_license")), 1, "没有欠费记录");
		case "/api/traffic/":
			return traffic(p.get("userid"));
		case "/api/rule/":
			return rule(p);
		case "/api/ruleserver/":
			String plate = userPlates.get(p.get("userid"));
			if (plate == null) {
				return code(201, "您还没有查询过违章");
			}
			return listAnswer(data.getJSONObject("violations").getJSONObject(plate).getJSONArray("rules"), 200, null);
		case "/api/sellertype/":
			return listAnswer(data.getJSONArray("sellertypes"), 1, null);
		case "/api/seller/":
			String flat = p.get("flat");
			JSONArray sellers = "0".equals(flat) ? data.getJSONArray("sellers") : where(data.getJSONArray("sellers"), "flat", flat);
			return listAnswer(sellers, 1, "没有商家");
		case "/api/cartype/":
			return listAnswer(data.getJSONArray("cartypes"), 1, null);
		case "/api/order/check/":
			return checkOrder(p.get("checkid"), p.get("checkdate"));
		case "/api/order/submit/":
			return submitOrder(p);
		case "/api/order/list/":
			JSONArray mine = where(where(orders, "userid", p.get("userid")), "state", p.get("statu"));
			return listAnswer(mine, 1, "没有订单");
		case "/api/user/register/":
			return register(p);
		case "/api/user/changetel/":
			return change(where(users, "userid", p.get("userid")), "tel", p.get("oldtel"), p.get("newtel"), "原手机号不正确");
		case "/api/user/changecard/":
			return change(where(users, "idcard", p.get("oldcard")), "idcard", p.get("oldcard"), p.get("newcard"), "原一卡通号不正确");
		case "/api/xg/":
			pushParams.put(p.get("userid"), new JSONObject(p));
			return code(1, "ok");
		case "/api/version/":
			return data.getJSONObject("version").put("code", 1);
		case "/api/tn/":
			return tradeNumber(p);
		case "/api/tn/notify/":
			return paid(p.get("tn"), p.get("pay_result"));
		default:
			return code(0, "unknown " + path);
		}
	}

	static JSONObject code(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/** code (success) with the list as "record", or code 0 and the message when the list is empty and a message is given. */
	static JSONObject listAnswer(JSONArray list, int code, String emptyMsg) throws JSONException {
		if (list == null || list.length() == 0) {
			if (emptyMsg != null) {
				return code(0, emptyMsg);
			}
			list = new JSONArray();
		}
		return code(code, "ok").put("record", list);
	}

	static JSONArray where(JSONArray list, String key, String value) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optString(key).equals(value)) {
				out.put(list.getJSONObject(i));
			}
		}
		return out;
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The places within km kilometres of the point, nearest first, each with its distance under distKey. */
	static JSONArray near(JSONArray places, String lng, String lat, String km, String distKey) throws JSONException {
		double x = Double.parseDouble(lng), y = Double.parseDouble(lat), max = Double.parseDouble(km) * 1000;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = new JSONObject(places.getJSONObject(i).toString());
			double d = metres(y, x, place.getDouble("lat"), place.getDouble("lng"));
			if (d <= max) {
				found.add(place.put(distKey, Math.round(d) + "米").put("metres", d));
			}
		}
		found.sort((a, b) -> Double.compare(a.optDouble("metres"), b.optDouble("metres")));
		JSONArray out = new JSONArray();
		for (JSONObject place : found) {
			place.remove("metres");
			out.put(place);
		}
		return out;
	}

	/** The free spaces of each park id, in the order of the ids; an unknown id gives an empty entry. */
	static JSONArray portNum(String ids) throws JSONException {
		JSONArray out = new JSONArray();
		for (String id : ids.split(",")) {
			if (id.isEmpty()) {
				continue;
			}
			JSONArray park = where(data.getJSONArray("parks"), "id", id);
			out.put(park.length() == 0 ? new JSONObject() : new JSONObject().put("port-num", park.getJSONObject(0).get("port-num")));
		}
		return out;
	}

	static JSONObject findMe(Map<String, String> p) throws JSONException {
		String tel = p.get("tel");
		if (tel == null || tel.trim().isEmpty()) {
			return code(0, "手机号为空");
		}
		if ("1".equals(p.get("flat"))) {
			positions.put(tel, new JSONObject().put("lng", p.get("lng")).put("lat", p.get("lat")).put("tel", tel));
			return code(1, "位置已共享");
		}
		JSONObject pos = positions.get(tel);
		if (pos == null) {
			return code(0, "获取位置失败");
		}
		return new JSONObject(pos.toString()).put("code", 1).put("msg", "ok");
	}

	/**
	 * The traffic notices (code 1) while the user's free trial runs, counted in days from the registration the
	 * server recorded, or while the user has a paid subscription; otherwise code 2 and no notices.
	 */
	static JSONObject traffic(String userid) throws JSONException {
		JSONObject plan = data.getJSONObject("trafficplan");
		JSONArray found = where(users, "userid", userid);
		JSONObject user = found.length() == 0 ? null : found.getJSONObject(0);
		if (user == null || !user.optBoolean("subscribed")
				&& System.currentTimeMillis() >= user.getLong("registered") + plan.getLong("trialdays") * 86400000L) {
			return code(2, "免费体验已结束，请订阅路况信息");
		}
		return listAnswer(data.getJSONArray("traffic"), 1, "没有路况信息");
	}

	static JSONObject rule(Map<String, String> p) throws JSONException {
		String plate = p.get("carnumber");
		JSONObject car = data.getJSONObject("violations").optJSONObject(plate);
		if (car == null) {
			return listAnswer(null, 200, null);
		}
		if (!car.getString("engine").equalsIgnoreCase(String.valueOf(p.get("enginenumber")))) {
			return code(201, "车牌号与发动机号不符");
		}
		userPlates.put(p.get("userid"), plate);
		return listAnswer(car.getJSONArray("rules"), 200, null);
	}

	/** 1 bookable; 0 past or unreadable date; 2 the station's day is full; 3 more than 30 days ahead; 4 unknown station. */
	static JSONObject checkOrder(String checkid, String checkdate) throws JSONException {
		JSONArray station = where(data.getJSONArray("stations"), "checkid", checkid);
		if (station.length() == 0) {
			return code(4, "检测站有误");
		}
		Date day;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
			format.setLenient(false);
			day = format.parse(checkdate);
		} catch (Exception e) {
			return code(0, "日期格式错误");
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long days = Math.round((day.getTime() - today.getTimeInMillis()) / 86400000.0);
		if (days < 0) {
			return code(0, "不能预约今天以前的日期");
		}
		if (days > 30) {
			return code(3, "超出预订天数");
		}
		JSONArray booked = where(where(orders, "checkid", checkid), "checkdate", checkdate);
		if (booked.length() >= station.getJSONObject(0).getInt("limit")) {
			return code(2, "当天预约已满");
		}
		return code(1, "可以预约");
	}

	static JSONObject submitOrder(Map<String, String> p) throws JSONException {
		JSONArray station = where(data.getJSONArray("stations"), "checkid", p.get("checkid"));
		if (station.length() == 0 || where(users, "userid", p.get("userid")).length() == 0) {
			return code(0, "检测站或用户有误");
		}
		JSONObject s = station.getJSONObject(0);
		JSONObject order = new JSONObject(p).put("checkname", s.getString("name")).put("checkaddress", s.getString("addess"))
				.put("checktel", s.getString("tel")).put("checklng", s.getString("lng")).put("checklat", s.getString("lat"))
				.put("checktime", p.get("checkdate"));
		orders.put(order);
		return code(1, "预约成功");
	}

	static JSONObject register(Map<String, String> p) throws JSONException {
		String tel = p.get("tel");
		if (tel == null || tel.isEmpty() || p.get("name") == null || p.get("name").isEmpty()) {
			return code(0, "用户名或手机号为空");
		}
		JSONArray same = where(users, "tel", tel);
		JSONObject user = same.length() > 0 ? same.getJSONObject(0)
				: new JSONObject().put("userid", String.valueOf(users.length() + 1)).put("tel", tel)
						.put("registered", System.currentTimeMillis());
		if (same.length() == 0) {
			users.put(user);
		}
		user.put("name", p.get("name")).put("idcard", String.valueOf(p.get("idcard")));
		return code(1, "注册成功").put("userid", user.getInt("userid"));
	}

	/** Changes key from oldValue to newValue for the one user found, when the old value is theirs. */
	static JSONObject change(JSONArray found, String key, String oldValue, String newValue, String refusal) throws JSONException {
		if (found.length() == 0 || !found.getJSONObject(0).optString(key).equals(oldValue) || newValue == null || newValue.isEmpty()) {
			return code(0, refusal);
		}
		found.getJSONObject(0).put(key, newValue);
		return code(1, "修改成功");
	}

	/** A UnionPay trade number for the order, remembered with its amount in fen; an amount of 0 or less is refused. */
	static JSONObject tradeNumber(Map<String, String> p) throws JSONException {
		long fen = Long.parseLong(p.get("orderPrice"));
		if (fen <= 0) {
			return code(0, "金额有误").put("info", "");
		}
		String tn = String.format("%021d", System.nanoTime() % 1000000000000000000L);
		trades.put(tn, fen + "," + p.get("userid") + "," + p.get("content"));
		return new JSONObject().put("code", "1").put("msg", "ok").put("info", tn);
	}

	/** UnionPay's notice that a trade was paid: a paid traffic subscription makes its user subscribed. */
	static JSONObject paid(String tn, String payResult) throws JSONException {
		String trade = trades.get(tn);
		if (trade == null || !"success".equals(payResult)) {
			return code(0, "交易不存在或未支付");
		}
		String[] fenUserContent = trade.split(",", 3);
		JSONArray user = where(users, "userid", fenUserContent[1]);
		if (fenUserContent[2].equals(data.getJSONObject("trafficplan").getString("content")) && user.length() > 0) {
			user.getJSONObject(0).put("subscribed", true);
		}
		return code(1, "ok");
	}

	/** Entry point for running the server alone: java ... server.ParkServer */
	public static void main(String[] args) throws IOException {
		start();
		System.out.println("server listening on 127.0.0.1:" + System.getProperty("park_car.server.port", "80"));
	}
}
