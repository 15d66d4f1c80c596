/*
 * Opens InstaWidgetsActivity through Host, once as the launcher does and once with a widget id. It
 * presses the screen's images and checks the link that each hands to the device.
 */
package com.belteza.instaWidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The info screen, opened by the launcher or for a widget. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {
	private final Host host = new Host();

	@Test
	public void launcherScreenLinksToBelteZaAndPromoPages() {
		host.open(new Intent(Intent.ACTION_MAIN).setClass(host.app, InstaWidgetsActivity.class));
		String belteZaLink = host.app.getString(R.string.belteZaLink);

		host.press(host.screenView(), R.id.mainIconImageButon);
		assertEquals(belteZaLink, host.opened);

		// Clearing opened means the Facebook press must set it anew; otherwise the previous link
		// would pass the check.
		host.opened = null;
		host.press(host.screenView(), R.id.mainFacebookIcon);
		assertEquals(belteZaLink, host.opened);

		host.press(host.screenView(), R.id.mainPromoLionKingImage);
		// Only part of the promo link is checked, so its other query parameters may change.
		assertTrue(host.opened, host.opened.contains("details?id=com.example.lionking&"));
	}

	@Test
	public void widgetScreenShowsStoredPhotoAndOpensItsLink() throws Exception {
		host.storeRow(5, "http://localhost/p/a.png", "http://localhost/media/thumbnail_a.png");
		// The file name is the last path segment of the stored thumbnail URL, so the screen can
		// draw the photo from the files folder without the network.
		Host.image(new File(host.app.getFilesDir(), "thumbnail_a.png"), 150, 100);

		host.open(new Intent(host.app, InstaWidgetsActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5));
		assertEquals(150, Host.photo(host.screenView(), R.id.mainIconImageButon).getWidth());

		host.press(host.screenView(), R.id.mainIconImageButon);
		assertEquals("http://localhost/p/a.png", host.opened);
	}
}
