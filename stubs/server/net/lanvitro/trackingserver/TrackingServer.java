/*
 * Stand-in for the tracking server that the app reaches through HttpsNetWorker. It serves, on
 * 127.0.0.1, from the data files in its folder: the carrier list with an icon, carrier detection
 * by number pattern, tracking by number and carrier (with the destination carrier's events when
 * the app names one, or has named one for that shipment before), and push subscriptions (kept in
 * memory, like the named destinations).
 * Translation is an outside service and is not rebuilt: it swaps the words of a small glossary
 * per target language and leaves the other words as they are.
 */
package net.lanvitro.trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingServer {

	private final HttpServer server;
	private final JSONArray carriers;
	private final JSONArray shipments;
	private final JSONObject glossary;
	private final byte[] icon;
	/** Push subscriptions: "number|carrier|registration id" to the remark. */
	public final Map<String, String> subscriptions = new ConcurrentHashMap<String, String>();
	/** Destination carriers the app named: "number|carrier" to the destination's code. */
	private final Map<String, String> destinations = new ConcurrentHashMap<String, String>();

	public TrackingServer(File dataDir, int port) throws IOException, JSONException {
		carriers = new JSONArray(read(new File(dataDir, "carriers.json")));
		shipments = new JSONArray(read(new File(dataDir, "shipments.json")));
		glossary = new JSONObject(read(new File(dataDir, "glossary.json")));
		icon = Files.readAllBytes(new File(dataDir, "icon.png").toPath());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> handle(exchange));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			Map<String, String> params = new HashMap<String, String>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
			String path = exchange.getRequestURI().getPath();
			Object answer = null;
			if (path.equals("/carriers"))
				answer = carriers("cn".equals(params.get("lang")), exchange.getRequestHeaders().getFirst("Host"));
			else if (path.equals("/detect"))
				answer = detect(params.get("number"));
			else if (path.equals("/track"))
				answer = track(params.get("number"), params.get("carrier"), params.get("target"));
			else if (path.equals("/translate"))
				answer = translate(params.get("text"), params.get("to"));
			else if (path.equals("/push"))
				answer = push(params.get("number"), params.get("carrier"), params.get("note"), params.get("rid"),
						"true".equals(params.get("cancel")));
			if (path.startsWith("/icons/")) {
				type = "image/png";
				body = icon;
			} else if (answer == null) {
				code = path.equals("/push") || path.equals("/translate") ? 400 : 404;
				body = "{\"success\":false}".getBytes("UTF-8");
			} else
				body = answer.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			code = 500;
			body = e.toString().getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			all.write(buffer, 0, n);
		return all.toByteArray();
	}

	private static void parse(String query, Map<String, String> params) throws IOException {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private JSONObject carrier(String code) throws JSONException {
		for (int i = 0; i < carriers.length(); i++)
			if (carriers.getJSONObject(i).getString("code").equals(code))
				return carriers.getJSONObject(i);
		return null;
	}

	private JSONObject shipment(String number, String carrier) throws JSONException {
		for (int i = 0; i < shipments.length(); i++) {
			JSONObject shipment = shipments.getJSONObject(i);
			if (shipment.getString("number").equals(number) && shipment.getString("carrier").equals(carrier))
				return shipment;
		}
		return null;
	}

	private JSONArray carriers(boolean chinese, String host) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < carriers.length(); i++) {
			JSONObject c = carriers.getJSONObject(i);
			list.put(new JSONObject().put("code", c.getString("code"))
					.put("name", c.getString(chinese ? "name_cn" : "name"))
					.put("phone", c.getString("phone")).put("homepage", c.getString("homepage"))
					.put("type", c.getString("type"))
					.put("picture", "//" + host + "/icons/" + c.getString("code") + ".png"));
		}
		return list;
	}

	private JSONArray detect(String number) throws JSONException {
		if (number == null)
			return null;
		JSONArray found = new JSONArray();
		for (int i = 0; i < carriers.length(); i++)
			if (number.matches(carriers.getJSONObject(i).getString("pattern")))
				found.put(new JSONObject().put("code", carriers.getJSONObject(i).getString("code")));
		return found;
	}

	/** One carrier's part of an answer; events null when it holds none. */
	private JSONObject info(String code, JSONArray events) throws JSONException {
		JSONObject c = carrier(code);
		return new JSONObject().put("carrier_code", code).put("phone", c.get("phone"))
				.put("weblink", c.get("homepage"))
				.put("trackinfo", events == null || events.length() == 0 ? JSONObject.NULL : events);
	}

	private JSONObject track(String number, String code, String target) throws JSONException {
		if (number == null || carrier(code) == null || (target != null && carrier(target) == null))
			return null;
		if (target != null)
			destinations.put(number + "|" + code, target);
		else
			target = destinations.get(number + "|" + code);
		JSONObject shipment = shipment(number, code);
		if (shipment == null)
			return new JSONObject().put("status", "notfound").put("original_country", "")
					.put("destination_country", "").put("origin_info", info(code, null));
		JSONObject answer = new JSONObject().put("status", shipment.getString("status"))
				.put("original_country", shipment.getString("original_country"))
				.put("destination_country", shipment.getString("destination_country"))
				.put("origin_info", info(code, shipment.getJSONArray("events")));
		JSONObject destination = shipment.optJSONObject("destination");
		if (target != null)
			answer.put("destination_info", info(target, destination != null
					&& destination.getString("carrier").equals(target) ? destination.getJSONArray("events") : null));
		return answer;
	}

	private JSONObject translate(String text, String to) throws JSONException {
		if (text == null || to == null)
			return null;
		JSONObject words = glossary.optJSONObject(to);
		StringBuffer result = new StringBuffer();
		Matcher word = Pattern.compile("\\p{L}+").matcher(text);
		while (word.find()) {
			String swap = words == null ? null : words.optString(word.group().toLowerCase(), null);
			word.appendReplacement(result, Matcher.quoteReplacement(swap == null ? word.group() : swap));
		}
		word.appendTail(result);
		return new JSONObject().put("text", result.toString());
	}

	private JSONObject push(String number, String code, String note, String rid, boolean cancel) throws JSONException {
		if (rid == null || rid.isEmpty() || number == null || shipment(number, code) == null)
			return null;
		String key = number + "|" + code + "|" + rid;
		if (cancel)
			subscriptions.remove(key);
		else
			subscriptions.put(key, note == null ? "" : note);
		return new JSONObject().put("success", true);
	}
}
