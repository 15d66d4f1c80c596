/*
 * Places widgets through Host and checks what the widget shows. At first it has no photo and
 * hidden controls, and taps on the photo toggle Next, Wallpaper and Info together. A stored row is
 * drawn on an update broadcast, and Info opens the screen for its widget.
 */
package com.belteza.instaWidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The widget drawn from its row, its controls, and Info. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Host host = new Host();

	/**
	 * All three buttons share one visibility; the progress bar is not checked here.
	 */
	private void assertControls(int visibility, View widget) {
		assertEquals(visibility, widget.findViewById(R.id.widgetNextButton).getVisibility());
		assertEquals(visibility, widget.findViewById(R.id.widgetWallpaperButton).getVisibility());
		assertEquals(visibility, widget.findViewById(R.id.widgetInfoButton).getVisibility());
	}

	@Test
	public void tapOnPhotoShowsThenHidesControls() {
		int id = host.addWidget();
		assertNull(Host.photo(host.widget(id), R.id.widgetIconButton));
		assertControls(View.GONE, host.widget(id));

		host.press(host.widget(id), R.id.widgetIconButton);
		assertControls(View.VISIBLE, host.widget(id));

		host.press(host.widget(id), R.id.widgetIconButton);
		assertControls(View.GONE, host.widget(id));
	}

	@Test
	public void updateDrawsStoredThumbnailFromCache() throws Exception {
		int id = host.addWidget();
		// The row is stored after the widget was placed, so only the broadcast below can draw it.
		host.storeRow(id, "http://localhost/p/a.png", "http://localhost/media/thumbnail_a.png");
		Host.image(new File(host.app.getFilesDir(), "thumbnail_a.png"), 150, 100);

		// An explicit APPWIDGET_UPDATE broadcast for this id, as the system sends one, followed by
		// settle to run what it started.
		host.app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		host.settle();

		assertEquals(150, Host.photo(host.widget(id), R.id.widgetIconButton).getWidth());
		host.press(host.widget(id), R.id.widgetIconButton);
		assertControls(View.VISIBLE, host.widget(id));
	}

	@Test
	public void infoHidesControlsAndOpensInfoScreenForWidget() {
		int id = host.addWidget();
		host.press(host.widget(id), R.id.widgetIconButton);
		host.press(host.widget(id), R.id.widgetInfoButton);

		assertControls(View.GONE, host.widget(id));
		assertEquals(InstaWidgetsActivity.class, host.screen.getClass());
		// A missing extra would give the default 0; the id must be that of the pressed widget.
		assertEquals(id, host.screen.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}
}
