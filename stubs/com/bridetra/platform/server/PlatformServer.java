/*
 * Stand-in for the platform server, which cannot be had here: a small working replacement on
 * 127.0.0.1 (JDK HTTP server, any free port). Orders are kept in memory. Not the real server.
 */
package com.bridetra.platform.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class PlatformServer {
	/** Order status: made, card submitted, paid, and (answer only) the order id is taken. */
	public static final int CREATED = 1, SUBMITTED = 2, PAID = 3, TAKEN = 4;

	private final HttpServer server;
	private final Map<String, Integer> orders = new ConcurrentHashMap<>();
	private final Map<String, Integer> usedTime = new ConcurrentHashMap<>();
	private final Map<String, Integer> hits = new ConcurrentHashMap<>();
	/** Play time a device may have a day, in seconds. */
	public volatile int dailyLimitSeconds = 90 * 60;
	/** The heartbeat interval the server hands out, in milliseconds. */
	public volatile int heartbeatIntervalMillis = 5000;

	public PlatformServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		route("makeOrder", this::makeOrder);
		route("alipay", this::alipay);
		route("queryOrderById", this::queryOrder);
		route("cardRecharge", this::cardRecharge);
		route("heartbeatNew", this::heartbeat);
		server.createContext("/standalone/alert", ex -> {
			byte[] page = ("<html><body>Played " + ex.getRequestURI().getQuery().replace("used=", "") + " s today; the daily limit is "
					+ dailyLimitSeconds + " s.</body></html>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, page.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(page);
			}
		});
	}

	private void route(String name, Function<JSONObject, JSONObject> handler) {
		server.createContext("/standalone/" + name, ex -> {
			hits.merge(name, 1, Integer::sum);
			answer(ex, handler.apply(body(ex)));
		});
	}

	/** How many requests reached /standalone/name. */
	public int hits(String name) {
		return hits.getOrDefault(name, 0);
	}

	/** Starts the server and returns its base URL, for the SDK's server setting. */
	public String start() {
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A test's own call: the player paid this order. Nothing else marks an order paid. */
	public void markPaid(String orderId) {
		orders.put(orderId, PAID);
	}

	public Integer orderStatus(String orderId) {
		return orders.get(orderId);
	}

	private static JSONObject body(HttpExchange ex) throws IOException {
		try (Scanner s = new Scanner(ex.getRequestBody(), "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").hasNext() ? s.next() : "{}");
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static void answer(HttpExchange ex, JSONObject json) throws IOException {
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JSONObject result(int errorCode, Object... pairs) {
		JSONObject json = new JSONObject();
		try {
			json.put("error_code", errorCode);
			for (int i = 0; i < pairs.length; i += 2) {
				json.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	/** A new order id is stored as made; a held one answers taken (4), or paid (3). */
	public int placeOrder(String orderId) {
		Integer held = orders.putIfAbsent(orderId, CREATED);
		return held == null ? CREATED : held == PAID ? PAID : TAKEN;
	}

	private JSONObject makeOrder(JSONObject req) {
		String orderId = req.optString("order_id");
		if (orderId.isEmpty() || req.optString("price").isEmpty()) {
			return result(1, "message", "order_id and price are required");
		}
		return result(0, "order_id", orderId, "order_status", placeOrder(orderId));
	}

	/** Like makeOrder; a made order also gets the string the wallet pays and what its answer must carry. */
	private JSONObject alipay(JSONObject req) {
		JSONObject json = makeOrder(req);
		if (json.optInt("order_status") == CREATED) {
			String tradeNo = "out_trade_no=\"" + req.optString("order_id") + "\"";
			String orderString = tradeNo + "&subject=\"" + req.optString("product_name") + "\"&total_fee=\""
					+ req.optString("price") + "\"";
			return result(0, "order_status", CREATED, "order_string", orderString, "result_message", tradeNo);
		}
		return json;
	}

	private JSONObject queryOrder(JSONObject req) {
		Integer status = orders.get(req.optString("order_id"));
		return status == null ? result(2, "message", "unknown order") : result(0, "order_status", status);
	}

	/** A card of 10 to 19 digits and a digit password submits a made order; it is not paid yet. */
	private JSONObject cardRecharge(JSONObject req) {
		String orderId = req.optString("order_id");
		if (!orders.containsKey(orderId)) {
			return result(2, "message", "unknown order");
		}
		if (!req.optString("card_no").matches("\\d{10,19}") || !req.optString("card_pwd").matches("\\d{4,}")) {
			return result(3, "message", "invalid card");
		}
		orders.replace(orderId, CREATED, SUBMITTED);
		return result(0, "order_status", orders.get(orderId));
	}

	/** Keeps each device's play time per day; once a minor's reaches the daily limit, play stops. */
	private JSONObject heartbeat(JSONObject req) {
		String deviceDay = req.optString("device") + "/" + LocalDate.now();
		int used = Math.max(req.optInt("used_time"), usedTime.getOrDefault(deviceDay, 0));
		usedTime.put(deviceDay, used);
		boolean go = req.optBoolean("adult") || used < dailyLimitSeconds;
		return result(0, "continue", go, "heartbeat_interval", heartbeatIntervalMillis, "alert_url",
				go ? "" : "http://127.0.0.1:" + server.getAddress().getPort() + "/standalone/alert?used=" + used);
	}

	public static void main(String[] args) throws Exception {
		PlatformServer server = new PlatformServer();
		System.out.println(server.start());
	}
}
