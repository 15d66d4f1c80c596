/*
 * Replacement for the com.google.resting library, which no registry serves. getByJSON makes a
 * real HTTP GET and reads the JSON answer with Gson. The system property resting.base (e.g.
 * http://localhost:8080), when set, replaces the scheme, host and port of the URL it is given.
 */
package com.google.resting;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.resting.component.RequestParams;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Resting {
	private static final String TAG = "Resting";

	/**
	 * GETs url on port with params as its query and returns the array under alias in the JSON
	 * answer, each element read as targetType; null when the call or the reading fails.
	 */
	public static <T> List<T> getByJSON(String url, int port, RequestParams params,
			Class<T> targetType, String alias) {
		try {
			URI uri = new URI(url);
			String base = System.getProperty("resting.base");
			StringBuilder address = new StringBuilder((base != null) ? base
					: uri.getScheme() + "://" + uri.getHost() + ":" + port);
			address.append(uri.getRawPath());
			char separator = '?';
			for (Map.Entry<String, String> param : params.getParams().entrySet()) {
				address.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
				separator = '&';
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(address.toString()).openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.e(TAG, "GET " + address + ": HTTP " + conn.getResponseCode());
					return null;
				}
				Gson gson = new Gson();
				List<T> list = new ArrayList<T>();
				try (Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
					for (JsonElement element : JsonParser.parseReader(reader).getAsJsonObject()
							.getAsJsonArray(alias)) {
						list.add(gson.fromJson(element, targetType));
					}
				}
				return list;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.e(TAG, "GET " + url + ": " + e);
			return null;
		}
	}
}
