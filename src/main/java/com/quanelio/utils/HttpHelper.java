package com.quanelio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: HttpHelper
 * @Description: HTTP calls to the service. The GET and POST helpers never throw: any failure,
 *               including a non-2xx status, gives null, which JsonHelper.checkJsonStatus reports as
 *               a network error.
 */
public class HttpHelper {

	private static final String TAG = "HttpHelper";

	private static final int TIMEOUT = 30000;

	private static final String CHARSET = "UTF-8";

	/**
	 * GET url with params appended as a URL-encoded query string (after "&" when url already has a
	 * query). Null values are left out; null params use url as it is, with characters illegal in a
	 * URL quoted.
	 *
	 * @return the body, or null on any failure
	 */
	public static String sendHttpGet(String url, HashMap<String, String> params) {
		HttpURLConnection conn = null;
		try {
			conn = openGet(buildUrl(url, params));
			if (!isSuccess(conn)) {
				return null;
			}
			return new String(readAll(conn.getInputStream()), CHARSET);
		} catch (Exception e) {
			Log.w(TAG, "GET failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POST url with params as a URL-encoded form body (null values left out), so that they stay
	 * out of the URL, as a password must.
	 *
	 * @return the body, or null on any failure
	 */
	public static String sendHttpPost(String url, HashMap<String, String> params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			OutputStream out = conn.getOutputStream();
			out.write(buildQuery(params).getBytes(CHARSET));
			out.close();
			if (!isSuccess(conn)) {
				return null;
			}
			return new String(readAll(conn.getInputStream()), CHARSET);
		} catch (Exception e) {
			Log.w(TAG, "POST failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Same request as sendHttpGet, decoding the body as an image.
	 *
	 * @return the bitmap, or null on any failure
	 */
	public static Bitmap sendHttpGetImg(String url, HashMap<String, String> params) {
		HttpURLConnection conn = null;
		try {
			conn = openGet(buildUrl(url, params));
			if (!isSuccess(conn)) {
				return null;
			}
			byte[] bytes = readAll(conn.getInputStream());
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			Log.w(TAG, "GET image failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * multipart/form-data POST: each param is a text part (null values left out) and the file is
	 * the part "file" under its own name.
	 *
	 * @return the body
	 * @throws Exception on a network failure or a non-2xx status
	 */
	public static String uploadFile(String url, HashMap<String, String> params, File file)
			throws Exception {
		String boundary = "----QuanelioBoundary" + System.currentTimeMillis();
		String lineEnd = "\r\n";
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				out.write(("--" + boundary + lineEnd).getBytes(CHARSET));
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
						+ lineEnd).getBytes(CHARSET));
				out.write(("Content-Type: text/plain; charset=" + CHARSET + lineEnd + lineEnd)
						.getBytes(CHARSET));
				out.write(entry.getValue().getBytes(CHARSET));
				out.write(lineEnd.getBytes(CHARSET));
			}
			out.write(("--" + boundary + lineEnd).getBytes(CHARSET));
			out.write(("Content-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"" + lineEnd).getBytes(CHARSET));
			out.write(("Content-Type: application/octet-stream" + lineEnd + lineEnd)
					.getBytes(CHARSET));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			out.write(lineEnd.getBytes(CHARSET));
			out.write(("--" + boundary + "--" + lineEnd).getBytes(CHARSET));
			out.flush();
			out.close();

			if (!isSuccess(conn)) {
				throw new IOException("Upload failed with HTTP " + conn.getResponseCode());
			}
			return new String(readAll(conn.getInputStream()), CHARSET);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * States of a country as a packed "id-name;id-name;" list ("" when there are none or the
	 * request fails). Callers run on the UI thread, so the request runs on a worker thread and this
	 * method waits for it.
	 */
	public static String getStatesByCountryId(final String countryId) {
		final String[] result = new String[] { "" };
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("countryId", countryId);
				String body = sendHttpGet(Constant.URL.HOST + "/dictionary.do?stage=getStates", map);
				result[0] = parseStates(body);
			}
		}, "getStatesByCountryId");
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result[0];
	}

	/**
	 * Packs the stateList of a getStates reply; anything unexpected gives "".
	 */
	private static String parseStates(String body) {
		if (StringUtils.isBlank(body)) {
			return "";
		}
		try {
			JSONObject json = new JSONObject(body);
			if (!StringUtils.equals(json.optString("success"), "true")) {
				return "";
			}
			JSONArray stateList = json.optJSONArray("stateList");
			if (stateList == null) {
				return "";
			}
			StringBuilder states = new StringBuilder();
			for (int i = 0; i < stateList.length(); i++) {
				JSONObject state = stateList.getJSONObject(i);
				states.append(state.getString("id")).append("-").append(state.getString("name"))
						.append(";");
			}
			return states.toString();
		} catch (Exception e) {
			Log.w(TAG, "Bad states reply", e);
			return "";
		}
	}

	private static String buildUrl(String url, HashMap<String, String> params) throws Exception {
		if (params == null || params.isEmpty()) {
			try {
				// A hand-built query with its values encoded stays as it is.
				return new URI(url).toASCIIString();
			} catch (URISyntaxException e) {
				// One that holds raw text: quote what a URL cannot carry (spaces, '%', non-ASCII).
				URL u = new URL(url);
				return new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), u.getRef()).toASCIIString();
			}
		}
		String query = buildQuery(params);
		if (query.length() == 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	private static String buildQuery(HashMap<String, String> params) throws Exception {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			if (query.length() > 0) {
				query.append("&");
			}
			query.append(URLEncoder.encode(entry.getKey(), CHARSET)).append("=")
					.append(URLEncoder.encode(entry.getValue(), CHARSET));
		}
		return query.toString();
	}

	private static HttpURLConnection openGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		return conn;
	}

	private static boolean isSuccess(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		return code >= 200 && code < 300;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
