package net.lanvitro.trackingmore.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Client of the tracking server. Every call answers null (false for SubmitPushInfo) when the
 * server cannot be reached or answers with an error.
 */
public class HttpsNetWorker {

	private static HttpsNetWorker mWorker;
	// The server's address, set from the server_url resource at start
	private static String mServer;

	public static HttpsNetWorker Single() {
		if (mWorker == null)
			mWorker = new HttpsNetWorker();
		return mWorker;
	}

	public static void setServer(String server) {
		mServer = server;
	}

	// Sends one request; params are name, value pairs. A null value is left out.
	private String request(String method, String path, String... params) {
		try {
			StringBuilder query = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				if (params[i + 1] == null)
					continue;
				if (query.length() > 0)
					query.append('&');
				query.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			boolean isPost = method.equals("POST");
			URL url = new URL(mServer + path + (isPost ? "" : "?" + query));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setRequestMethod(method);
			if (isPost) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;)
					body.write(buffer, 0, n);
				in.close();
				return body.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.w("HttpsNetWorker", path + ": " + e);
			return null;
		}
	}

	// The answer's JSON value, or null
	private Object requestJson(String method, String path, String... params) {
		String body = request(method, path, params);
		try {
			return body == null ? null : new JSONTokener(body).nextValue();
		} catch (JSONException e) {
			return null;
		}
	}

	private JSONArray requestArray(String path, String... params) {
		Object result = requestJson("GET", path, params);
		return result instanceof JSONArray ? (JSONArray) result : null;
	}

	private JSONObject requestObject(String method, String path, String... params) {
		Object result = requestJson(method, path, params);
		return result instanceof JSONObject ? (JSONObject) result : null;
	}

	/**
	 * All carriers; isChinese asks for their Chinese names.
	 */
	public JSONArray GetAllCarriers(boolean isChinese) {
		return requestArray("carriers", "lang", isChinese ? "cn" : "en");
	}

	/**
	 * Carriers whose numbers look like this one, as [{code}].
	 */
	public JSONArray GetCDBCarriers(String trackingNumber) {
		return requestArray("detect", "number", trackingNumber);
	}

	public JSONObject GetTrackingByNumber(String trackingNumber, String carrierCode, String targetCode,
			String nationCode, String date, String postCode) {
		return requestObject("GET", "track", "number", trackingNumber, "carrier", carrierCode,
				"target", targetCode, "nation", nationCode, "date", date, "postcode", postCode);
	}

	public String TranslateTo(String text, String languageCode) {
		JSONObject result = requestObject("POST", "translate", "text", text, "to", languageCode);
		return result == null ? null : result.optString("text", null);
	}

	/**
	 * Subscribes this device to the number's push messages, or with cancel unsubscribes it.
	 */
	public Boolean SubmitPushInfo(String trackingNumber, String carrierCode, String note,
			String registrationId, Boolean cancel) {
		JSONObject result = requestObject("POST", "push", "number", trackingNumber, "carrier", carrierCode,
				"note", note, "rid", registrationId, "cancel", String.valueOf(cancel));
		return result != null && result.optBoolean("success");
	}
}
