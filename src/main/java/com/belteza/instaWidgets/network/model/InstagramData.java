/*
 * Gson fills these private fields from JSON keys of the same names, so renaming a field breaks
 * reading; a key the answer lacks leaves its field null.
 */
package com.belteza.instaWidgets.network.model;

import java.util.Map;

/**
 * One photo of the popular list, as Gson reads it from the photo API's JSON: its id, its page
 * link and its images keyed by size name (thumbnail, low_resolution, standard_resolution).
 */
public class InstagramData {
	private String id;
	private String link;
	private Map<String, InstagramImage> images;

	public String getId() {
		return id;
	}

	public String getLink() {
		return link;
	}

	public Map<String, InstagramImage> getImages() {
		return images;
	}
}
