/*
 * Posts a status-bar notification whose ticker, title and text all come from one string resource,
 * replacing any earlier notification that uses the same id.
 */
package com.belteza.instaWidgets.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belteza.instaWidgets.R;

public class NotificationHelper {
	public static final int ICON = 1;
	public static final int WALLPAPER = 2;

	/**
	 * resId must name a string resource, otherwise getString throws. id is the key for both the
	 * cancel and the notify call.
	 */
	public static void showNotification(Context applicationContext, int resId, int id) {
		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(applicationContext, 0, notificationIntent, 0);
		
		NotificationManager mNM = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(id); // Cancel an earlier notification with the same id.

		CharSequence mContentTitle = applicationContext.getString(resId);
		CharSequence mContentText = applicationContext.getString(resId);
		CharSequence mTickerText = applicationContext.getString(resId);
		
		Notification notification = new Notification(R.drawable.notification_logo, mTickerText, System.currentTimeMillis());
		notification.setLatestEventInfo(applicationContext, mContentTitle, mContentText, contentIntent);
		// Plain assignment replaces all flags with auto-cancel alone, so the notification
		// disappears when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mNM.notify(id, notification);
	}
}
