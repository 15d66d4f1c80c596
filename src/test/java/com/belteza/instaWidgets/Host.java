/*
 * Wraps one Robolectric application so that tests can act as launcher and system. addWidget,
 * update and press each start work and then call settle, which drains the main looper and the
 * queues of started services and activities. AsyncTasks run on the calling thread, so every call
 * returns with its work done. screen and opened hold the results: the last activity opened and the
 * last ACTION_VIEW link.
 */
package com.belteza.instaWidgets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.belteza.instaWidgets.provider.IWDBHelper;
import com.belteza.instaWidgets.provider.InstaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The platform's part under Robolectric, for the tests and the Home example: it places widgets of
 * IWidgetsProvider, opens the info screen, and hands on what a press started, as a device would.
 */
class Host {
	/**
	 * Suffixes of the widget's broadcast actions; the constructor registers each under the widget
	 * scheme.
	 */
	private static final String[] ACTIONS = { "SHOW_CONTROLS", "HIDE_CONTROLS", "NEXT_ICON",
			"SET_WALLPAPER", "SHOW_INFO" };

	final Application app = RuntimeEnvironment.getApplication();
	final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	/** The open screen, or null. */
	Activity screen;
	/** The URL the device was last asked to open, or null. */
	String opened;

	Host() {
		// Makes AsyncTask work run inline on the calling thread, so settle sees its results
		// without waiting.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// Robolectric drops <data> from manifest receivers, so the widget:// broadcasts of the
		// widget's buttons would reach none: the receiver is registered again with its scheme.
		IntentFilter filter = new IntentFilter();
		for (String action : ACTIONS) {
			filter.addAction("com.belteza.instaWidgets.IWidgetsProvider.ACTION_" + action);
		}
		filter.addDataScheme("widget");
		app.registerReceiver(new IWidgetsProvider(), filter);
	}

	/** Places a widget; the host's update runs its onUpdate. */
	int addWidget() {
		// settle makes sure that services started from the widget's update have run before the id
		// is returned.
		int id = widgets.createWidget(IWidgetsProvider.class, R.layout.widget);
		settle();
		return id;
	}

	View widget(int id) {
		return widgets.getViewFor(id);
	}

	/** Opens the info screen with this intent, as the launcher or a started activity does. */
	void open(Intent intent) {
		// setup drives create, start and resume, so the views are ready. A second open replaces
		// screen without closing the first.
		screen = Robolectric.buildActivity(InstaWidgetsActivity.class, intent).setup().get();
	}

	/** The open screen's views. */
	View screenView() {
		return screen.getWindow().getDecorView();
	}

	/** Starts InstaWidgetsService for a widget, as its own public start, and runs it. */
	void update(int widgetId) {
		app.startService(InstaWidgetsService.getIntent(app, InstaWidgetsService.ACTION_UPDATE_WIDGET, widgetId));
		settle();
	}

	void press(View root, int viewId) {
		root.findViewById(viewId).performClick();
		settle();
	}

	/** Runs the started services, opens the started screens and links, until none is left. */
	void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		// Each service run may start more services or activities, so the looper is idled after
		// each one and the queue is read again until it is empty.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// IWService is built as a plain service and given one start command with start id 1.
			// Any other started service is run as the InstaWidgetsService IntentService.
			if (IWService.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildService(IWService.class, intent).create().startCommand(0, 1);
			} else {
				Robolectric.buildIntentService(InstaWidgetsService.class, intent).create().handleIntent();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Activities are taken only after the service queue is empty. A service that an opened
		// screen starts here stays queued until the next settle.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			// A VIEW intent counts as a link: its data string is recorded in opened and nothing is
			// started. Every other intent opens the info screen.
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				opened = intent.getDataString();
			} else {
				open(intent);
			}
		}
	}

	/** The text of each notification posted. */
	List<String> notifications() {
		List<String> texts = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			texts.add(String.valueOf(n.tickerText));
		}
		return texts;
	}

	/** The bitmap that an image view of root shows, or null. */
	static Bitmap photo(View root, int viewId) {
		Drawable drawable = ((ImageView) root.findViewById(viewId)).getDrawable();
		return (drawable instanceof BitmapDrawable) ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/** Test set-up: a row for a widget, stored through the provider as the app stores it. */
	void storeRow(int widgetId, String link, String thumbnail) {
		ContentValues row = new ContentValues();
		row.put(IWDBHelper.WIDGETS_COLUMN_APPWIDGETID, widgetId);
		row.put(IWDBHelper.WIDGETS_COLUMN_LINK, link);
		row.put(IWDBHelper.WIDGETS_COLUMN_THUMNAIL, thumbnail);
		// Goes through the content resolver, so the row lands where the app's own queries look.
		app.getContentResolver().insert(Uri.parse(InstaProvider.getContentUri("widget", null)), row);
	}

	/** Test set-up: a PNG image file of the given size. */
	static File image(File file, int width, int height) throws IOException {
		// Only the size matters; the pixels are left as a new BufferedImage has them.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}
}
