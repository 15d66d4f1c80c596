/*
 * Fetches media listings and images over HTTPS and converts media lists to and from JSON.
 * getMostPopularPhotos has Resting read the "data" array of the popular-media endpoint into
 * InstagramData objects, with the client id added as a query parameter by buildRequestParams.
 * getPhoto downloads one image URL and decodes it through FlushedInputStream. serialize and
 * deserialize share one Gson instance and the list type token, so a serialized list reads back
 * with the same element type.
 */
package com.belteza.instaWidgets.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belteza.instaWidgets.network.model.InstagramData;
import com.belteza.instaWidgets.utils.L;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.resting.Resting;
import com.google.resting.component.RequestParams;
import com.google.resting.component.impl.BasicRequestParams;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class InstaClient {

	private static final String TAG = "InstaClient";

	private static final int PORT = 443;

	private String clientId;

	/**
	 * The anonymous TypeToken subclass keeps the generic element type that List.class would lose,
	 * so Gson builds InstagramData elements rather than maps.
	 */
	private Type collectionType = new TypeToken<List<InstagramData>>() {
	}.getType();

	private Gson gson;

	public InstaClient(String clientId) {
		this.clientId = clientId;
		this.gson = new GsonBuilder().create();
	}

	public List<InstagramData> getMostPopularPhotos() {
		String url = "https://api.instagram.com/v1/media/popular";
		L.d(TAG, url);
		// Port 443 matches the https scheme, and "data" names the JSON field that holds the array.
		return Resting.getByJSON(url, PORT, buildRequestParams(), InstagramData.class, "data");
	}

	public Bitmap getPhoto(Context ctx, String urlStr) {
		L.d(TAG, "getPhoto url: %s", urlStr);
		Bitmap bmp = null;
		try {
			URL aURL = new URL(urlStr);
			URLConnection conn = aURL.openConnection();
			conn.setUseCaches(true);
			conn.connect();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inDither = true;
			options.inScaled = true;
			InputStream is = conn.getInputStream();
			// A stream that cannot be decoded makes decodeStream return null, and that null is
			// what this method returns, the same as for a malformed URL or an I/O error.
			bmp = BitmapFactory.decodeStream(new FlushedInputStream(is), null, options);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	private RequestParams buildRequestParams() {
		RequestParams rps = new BasicRequestParams();
		rps.add("client_id", clientId);
		return rps;
	}

	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		/**
		 * Loops until n bytes are skipped. When the wrapped stream skips 0, one byte is read to
		 * make progress, so the result falls below n only at end of stream.
		 */
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int bytes = read();
					if (bytes < 0) {
						break;
					} else {
						bytesSkipped = 1;
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	public String serialize(List<InstagramData> data) {
		return gson.toJson(data);
	}

	public List<InstagramData> deserialize(String data) {
		if (data == null) {
			// A null string yields null without calling Gson.
			return null;
		}
		return gson.fromJson(data, collectionType);
	}

}
