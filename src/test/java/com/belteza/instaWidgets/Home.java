/*
 * Reads commands line by line from standard input and drives one Host through them: add places a
 * widget, open starts the info screen, update runs the update service, and press clicks a view by
 * its R.id name. After each accepted command, show prints the widget's state, the wallpaper,
 * notifications, the open screen and any link opened. A failing command prints only its message,
 * and the loop goes on until end of input.
 */
package com.belteza.instaWidgets;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * The example start (home.sh): does the home screen's and the launcher's part under Robolectric,
 * with commands typed on standard input, and prints what a person would see after each one.
 * Not a test: surefire leaves it alone, and JUnitCore runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Home {
	/**
	 * CONTROLS and CONTROL_NAMES are parallel: index i of one matches index i of the other, so
	 * both must change together.
	 */
	private static final int[] CONTROLS = { R.id.widgetNextButton, R.id.widgetWallpaperButton,
			R.id.widgetInfoButton, R.id.widgetProgressBar };
	private static final String[] CONTROL_NAMES = { "Next", "Wallpaper", "Info", "progress" };

	private final PrintStream out = System.out;
	private final Host host = new Host();
	/**
	 * Holds the last widget added and starts as INVALID_APPWIDGET_ID. A second add replaces it, so
	 * earlier widgets are no longer shown or pressed.
	 */
	private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Test
	public void run() throws Exception {
		out.println("commands: add, press <view id name>, open, update; end of input ends");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			// A blank line splits into one empty word, which falls through every branch and only
			// reprints the state.
			String[] words = line.trim().split("\\s+");
			try {
				if (words.length == 1 && words[0].equals("add")) {
					widgetId = host.addWidget();
				} else if (words.length == 1 && words[0].equals("open")) {
					host.open(new Intent(Intent.ACTION_MAIN).setClass(host.app, InstaWidgetsActivity.class));
				} else if (words.length == 1 && words[0].equals("update")) {
					host.update(widget());
				} else if (words.length == 2 && words[0].equals("press")) {
					press(words[1]);
				} else if (!words[0].isEmpty()) {
					throw new IllegalArgumentException("unknown command: " + line.trim());
				}
				show();
			} catch (Exception e) {
				out.println("error: " + e.getMessage());
			}
		}
	}

	private int widget() {
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			throw new IllegalStateException("no widget yet: add one");
		}
		return widgetId;
	}

	/** Presses a view of the open screen, or else of the widget, by its id name in R. */
	private void press(String name) throws IllegalAccessException {
		int id;
		try {
			// Reflection over the generated R.id class maps the typed name to its id; for example,
			// widgetNextButton gives R.id.widgetNextButton.
			id = R.id.class.getField(name).getInt(null);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException("no view id named " + name);
		}
		// The open screen wins when it holds the view. Otherwise the widget is tried, and widget()
		// throws if none was added.
		View root = (host.screen != null) ? host.screenView() : null;
		if (root == null || root.findViewById(id) == null) {
			root = host.widget(widget());
		}
		if (root.findViewById(id) == null) {
			throw new IllegalArgumentException(name + " is on neither the widget nor the open screen");
		}
		host.press(root, id);
	}

	private void show() {
		if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			View widget = host.widget(widgetId);
			StringBuilder shows = new StringBuilder();
			for (int i = 0; i < CONTROLS.length; i++) {
				if (widget.findViewById(CONTROLS[i]).getVisibility() == View.VISIBLE) {
					shows.append(' ').append(CONTROL_NAMES[i]);
				}
			}
			out.println("widget " + widgetId + ": photo " + size(Host.photo(widget, R.id.widgetIconButton))
					+ ", shows" + ((shows.length() > 0) ? shows : " no controls"));
		}
		// The system wallpaper is read back from Robolectric's shadow of WallpaperManager, which
		// keeps the bitmap that was set.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(host.app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		if (wallpaper != null) {
			out.println("wallpaper: " + size(wallpaper));
		}
		for (String text : host.notifications()) {
			out.println("notification: " + text);
		}
		if (host.screen != null) {
			out.println("info screen open: photo " + size(Host.photo(host.screenView(),
					R.id.mainIconImageButon)));
		}
		if (host.opened != null) {
			out.println("opened: " + host.opened);
			// Cleared after printing, so each opened link is reported once.
			host.opened = null;
		}
	}

	private static String size(Bitmap bitmap) {
		// Gives width x height, for example 150x100, or none when the view shows no bitmap.
		return (bitmap == null) ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight();
	}
}
