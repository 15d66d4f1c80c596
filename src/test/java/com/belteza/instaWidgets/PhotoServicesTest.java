/*
 * Runs the app's network paths against PhotoApiServer on a free loopback port and points Resting
 * at it through the resting.base property, which each test clears afterwards. The served folder
 * starts with one 800x600 a.png, so the popular list has one entry: its thumbnail is 150 wide and
 * its standard resolution 612 wide.
 */
package com.belteza.instaWidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.belteza.instaWidgets.network.InstaClient;
import com.belteza.instaWidgets.provider.InstaProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import photoapi.PhotoApiServer;

/** Next, Wallpaper, the update service and the photo download, against the photo API stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public class PhotoServicesTest {
	@Rule
	public TemporaryFolder photos = new TemporaryFolder();

	private final Host host = new Host();
	private PhotoApiServer server;

	@Before
	public void startServer() throws Exception {
		Host.image(photos.newFile("a.png"), 800, 600);
		// Port 0 lets the system pick a free port; getPort gives the one chosen.
		server = new PhotoApiServer(0, photos.getRoot());
		System.setProperty("resting.base", "http://localhost:" + server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("resting.base");
	}

	/**
	 * The first tap on the photo shows the controls, as a person must do before pressing Next.
	 */
	private int placeWidgetAndPressNext() {
		int id = host.addWidget();
		host.press(host.widget(id), R.id.widgetIconButton);
		host.press(host.widget(id), R.id.widgetNextButton);
		return id;
	}

	@Test
	public void nextPutsAPopularPhotoOnTheWidgetAndStoresItsRow() {
		int id = placeWidgetAndPressNext();

		View widget = host.widget(id);
		// 150 is the thumbnail width, so the widget got the thumbnail rather than a larger size.
		assertEquals(150, Host.photo(widget, R.id.widgetIconButton).getWidth());
		assertEquals(View.GONE, widget.findViewById(R.id.widgetNextButton).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.widgetProgressBar).getVisibility());
		Cursor row = host.app.getContentResolver().query(Uri.parse(InstaProvider.getContentUri("widget", null)),
				new String[] { "thumbnail" }, "appWidgetId=?", new String[] { String.valueOf(id) }, null);
		assertTrue(row.moveToFirst());
		assertTrue(row.getString(0).endsWith("/media/thumbnail_a.png"));
	}

	@Test
	public void wallpaperSetsTheStandardResolutionPhoto() {
		int id = placeWidgetAndPressNext();
		host.press(host.widget(id), R.id.widgetIconButton);
		host.press(host.widget(id), R.id.widgetWallpaperButton);

		// 612 is the standard_resolution width, which sets the wallpaper apart from the 150-wide
		// thumbnail on the widget.
		assertEquals(612, shadowOf(WallpaperManager.getInstance(host.app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
		assertTrue(host.notifications().contains(host.app.getString(R.string.svcChangedWallpaper)));
		assertEquals(View.GONE, host.widget(id).findViewById(R.id.widgetWallpaperButton).getVisibility());
	}

	@Test
	public void downloadFailureShowsServiceUnavailableAndClearsProgress() {
		int id = placeWidgetAndPressNext();
		// With the server stopped and the files folder emptied, neither the network nor the cache
		// can supply a photo.
		server.stop();
		for (String file : host.app.fileList()) {
			host.app.deleteFile(file);
		}
		host.press(host.widget(id), R.id.widgetIconButton);
		host.press(host.widget(id), R.id.widgetNextButton);

		assertEquals(host.app.getString(R.string.svcServiceUnavailable), host.notifications().get(0));
		assertEquals(View.GONE, host.widget(id).findViewById(R.id.widgetProgressBar).getVisibility());
	}

	@Test
	public void updateServicePutsAPopularPhotoOnTheWidget() {
		int id = host.addWidget();
		host.press(host.widget(id), R.id.widgetIconButton);
		host.update(id);

		assertEquals(150, Host.photo(host.widget(id), R.id.widgetIconButton).getWidth());
		// The tap before the update showed the controls. This tap showing Next again means the
		// update hid them.
		host.press(host.widget(id), R.id.widgetIconButton);
		assertEquals(View.VISIBLE, host.widget(id).findViewById(R.id.widgetNextButton).getVisibility());
		assertEquals(host.app.getString(R.string.svcUpdatingWidget), host.notifications().get(0));
		Notification posted = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertNotNull(shadowOf(posted.contentIntent).getSavedIntent());
	}

	@Test
	public void updateServiceShowsServiceUnavailableWhenThePhotoCantBeHad() throws Exception {
		// Only broken.png is left. It has an image suffix but holds no readable image, so the
		// server lists it and answers each of its sizes with 404.
		new File(photos.getRoot(), "a.png").delete();
		Files.write(photos.newFile("broken.png").toPath(), new byte[] { 1, 2, 3 });
		int id = host.addWidget();
		host.update(id);

		assertNull(Host.photo(host.widget(id), R.id.widgetIconButton));
		assertEquals(host.app.getString(R.string.svcServiceUnavailable), host.notifications().get(0));
	}

	@Test
	public void nextServiceRestartedWithoutAnIntentStops() {
		IWService service = Robolectric.buildService(IWService.class).create().get();
		// A null intent, as Android gives when it restarts a sticky service, must make the service
		// stop itself rather than run.
		service.onStartCommand(null, 0, 1);

		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void popularListIsKeptOneMinute() throws Exception {
		IWService service = Robolectric.buildService(IWService.class).create().get();
		assertEquals(1, service.getMostPopularPhotos().size());

		Host.image(photos.newFile("b.png"), 640, 640);
		// b.png, added within the minute, is not seen, because the list from the first call is
		// reused.
		assertEquals(1, service.getMostPopularPhotos().size());

		// Moving LAST_UPDATE back 60000 ms, one minute, makes the next call fetch again and see
		// both files.
		service.getSharedPreferences("IWService.prefs", Context.MODE_PRIVATE).edit()
				.putLong("LAST_UPDATE", System.currentTimeMillis() - 60000L).commit();
		assertEquals(2, service.getMostPopularPhotos().size());
		assertNull(new InstaClient("id").deserialize(null));
	}

	@Test
	public void photoIsDownloadedOnceThenReadFromTheCache() throws Exception {
		String url = new InstaClient("id").getMostPopularPhotos().get(0).getImages().get("thumbnail").getUrl();
		Uri photo = Uri.parse(InstaProvider.getContentUri("photo", url));
		host.app.getContentResolver().openFileDescriptor(photo, "r").close();
		// Once the server is gone, the second open can succeed only from the cached file
		// thumbnail_a.png.
		server.stop();

		assertNotNull(host.app.getContentResolver().openFileDescriptor(photo, "r"));
		assertTrue(new File(host.app.getFilesDir(), "thumbnail_a.png").isFile());
	}
}
