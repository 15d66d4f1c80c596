/*
 * Stand-in for the maker's analytics wrapper, which no registry serves. It sends nothing: it
 * writes each event to the log.
 */
package com.belteza.tools;

import android.content.Context;
import android.util.Log;

public class AnalyticsManager {
	private static final String TAG = "AnalyticsManager";
	private static AnalyticsManager instance;

	public static synchronized AnalyticsManager initialize(Context context) {
		if (instance == null) {
			instance = new AnalyticsManager();
		}
		return instance;
	}

	public void trackMessage(String category, String action, String label, int value) {
		Log.i(TAG, category + "/" + action + "/" + label + "/" + value);
	}
}
