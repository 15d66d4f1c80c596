/*
 * Gson sets url from the JSON key url; if it is missing, url stays null.
 */
package com.belteza.instaWidgets.network.model;

/**
 * One size of a photo: the URL it is downloaded from.
 */
public class InstagramImage {
	private String url;

	public String getUrl() {
		return url;
	}
}
