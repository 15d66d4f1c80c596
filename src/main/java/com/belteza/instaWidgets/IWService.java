/*
 * Refreshes one home-screen widget with a randomly chosen popular photo. Each start shows the
 * widget's progress bar. A background task then gets the photo list, either from a one-minute
 * preference cache or from the network, and picks one entry. It decodes that entry's thumbnail
 * through the content provider, replaces the widget's stored row and sets the bitmap. Whatever the
 * outcome, the task then hides the controls, pushes the views and calls stopSelf with its start
 * id; the stored row is what IWidgetsProvider later reads to redraw the thumbnail or set the
 * wallpaper.
 */
package com.belteza.instaWidgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.widget.RemoteViews;

import com.belteza.instaWidgets.network.InstaClient;
import com.belteza.instaWidgets.network.model.InstagramData;
import com.belteza.instaWidgets.network.model.InstagramImage;
import com.belteza.instaWidgets.provider.IWDBHelper;
import com.belteza.instaWidgets.provider.InstaProvider;
import com.belteza.instaWidgets.utils.L;
import com.belteza.instaWidgets.utils.NotificationHelper;
import com.belteza.tools.AnalyticsManager;

import java.util.List;
import java.util.Random;

public class IWService extends Service {
	private static final String TAG = "IWService";
	/**
	 * The preference file holds two entries: the serialized photo list and the time in
	 * milliseconds it was last refreshed.
	 */
	private static final String PREF_NAME = "IWService.prefs";
	private static final String KEY_LAST_UPDATE = "LAST_UPDATE";
	private static final String KEY_MOST_POPULAR = "KEY_MOST_POPULAR";
	
	/**
	 * Both are set in onCreate, which runs before any start command, so the background task can
	 * use them directly.
	 */
	private InstaClient client;
	private AppWidgetManager appWidgetManager;

	public IWService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		client = new InstaClient(getString(R.string.instagram_client_id));
		appWidgetManager = AppWidgetManager.getInstance(this);
	}

	@Override
	public void onStart(final Intent intent, int startId) {
		// Routes the legacy start callback into onStartCommand; the -1 flags value is only logged
		// there.
		onStartCommand(intent, -1, startId);
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		L.d(TAG, "onStartCommand intent: %s, flags: %s, startId: %s", intent, flags, startId);
		
		// A sticky restart after the process was killed brings no intent, so no widget to update.
		if (intent == null) {
			stopSelf(startId);
			return Service.START_NOT_STICKY;
		}
		
		// A missing extra yields AppWidgetManager.INVALID_APPWIDGET_ID.
		final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);		
		
		// A fresh RemoteViews is built per start and shared with the background task, which
		// mutates it and pushes it again when done.
		final RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);

		// Update the widget and show progress bar!
		IWidgetsProvider.showProgressBar(getBaseContext(), views, appWidgetId);
		appWidgetManager.updateAppWidget(appWidgetId, views);
		
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				L.d(TAG, "onStartCommand appWidgetId: %s", appWidgetId);

				// Any exception from fetching, opening or decoding lands in the catch block, which
				// shows a service-unavailable notification instead of a new photo.
				try {
					List<InstagramData> mostPopularList = getMostPopularPhotos();

					// A null or empty list leaves the widget's stored row and image untouched; the
					// finally block still hides the progress bar.
					if ((mostPopularList != null) && (mostPopularList.size() > 0)) {
						Random r = new Random(System.currentTimeMillis());

						// Picks a uniform index in [0, size); with 20 photos, any of 0 to 19.
						int next = r.nextInt(mostPopularList.size());
						InstagramData mostPopular = mostPopularList.get(next);

						// Extract thumbnail
						InstagramImage image = mostPopular.getImages().get("thumbnail");

						// Setup views
						Uri uri = Uri.parse(InstaProvider.getContentUri("photo",
								image.getUrl()));
						L.d(TAG, "onHandleIntent uri: %s", uri);

						// Get the PFD and use it to decode a bitmap
						ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
						L.d(TAG, "onHandleIntent pfd: %s", pfd);
						Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
						pfd.close();

						// Delete old record
						getContentResolver().delete(
								Uri.parse(InstaProvider.getContentUri("widget", null)),
								IWDBHelper.buildWhereClause(AppWidgetManager.EXTRA_APPWIDGET_ID),
								new String[] { String.valueOf(appWidgetId) });

						// Create new content
						ContentValues contentValues = IWDBHelper.buildInsertValues(mostPopular, appWidgetId);
						// The row is replaced before the bitmap check, so it is written whether or
						// not the thumbnail decoded.
						getContentResolver().insert(
								Uri.parse(InstaProvider.getContentUri("widget", null)),
								contentValues);

						if (bitmap != null) {
							views.setImageViewBitmap(R.id.widgetIconButton, bitmap);

							AnalyticsManager.initialize(IWService.this).trackMessage(
									"widget",
									"next", image.getUrl(), 1);
						}
					}
				} catch (Exception e) {
					L.e(TAG, "ACTION_UPDATE_WIDGET: e=%s", e);
					NotificationHelper.showNotification(IWService.this, R.string.svcServiceUnavailable, NotificationHelper.ICON);
					return null;
				} finally {
					// Runs after success and after the early return in catch, so the progress bar
					// is always cleared and the service stops once its latest start is done.
					IWidgetsProvider.hideControls(getBaseContext(), views, appWidgetId);
					appWidgetManager.updateAppWidget(appWidgetId, views);					
					stopSelf(startId);
				}
				return null;
			}
		}.execute(new Void[] { null });

		// Returned at once, while the background task is still running; a later restart delivers
		// no intent and is stopped by the null check above.
		return Service.START_STICKY_COMPATIBILITY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Returns the popular-photo list, or null if neither cache nor network yields one. A cached
	 * list less than 60000 ms old is reused: with the last update 45 s ago the cache is read, with
	 * it 61 s ago the network is fetched.
	 */
	public List<InstagramData> getMostPopularPhotos() {
		SharedPreferences sp = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		long lastUpdate = sp.getLong(KEY_LAST_UPDATE, 0);
		
		// Cached data is reused for one minute
		boolean useCache = (System.currentTimeMillis() - lastUpdate < 60000L);
		
		List<InstagramData> data = null;
		if (useCache) {
			// Read from cache
			L.d(TAG, "getMostPopularPhotos from cache");
			data = client.deserialize(sp.getString(KEY_MOST_POPULAR, null));			
		} 
		
		// Also reached when a fresh cache fails to deserialize; useCache is then still true, so
		// the files below are kept.
		if (data == null) {
			// Load new data from network
			data = client.getMostPopularPhotos();
			// List and timestamp are stored after every network fetch, restarting the one-minute
			// window.
			sp.edit().putString(KEY_MOST_POPULAR, client.serialize(data)).commit();
			sp.edit().putLong(KEY_LAST_UPDATE, System.currentTimeMillis()).commit();
			
			// Clear the cache
			if ((data != null) && !useCache) {
				L.d(TAG, "getMostPopularPhotos clearing cache");
				// Every file in the app's private files directory is deleted, but only after a
				// fetch that returned data and replaced an expired cache.
				final String files[] = fileList();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
		}
		
		// Log analytics
		AnalyticsManager.initialize(this).trackMessage("widget",
				"most_popular",
				useCache ? "cache" : "no cache",
				1);
		
		return data;
	}
	
	public static Intent getIntent(final Context context, int action, int widgetId) {
		L.d(TAG, "getIntent widgetId=%s", widgetId);

		Intent intent = new Intent(context, IWService.class);
		// A timestamp action makes each intent differ under Intent.filterEquals, so
		// PendingIntent.getService with request code 0 yields a new PendingIntent instead of one
		// built earlier for another widget.
		intent.setAction(TAG + System.currentTimeMillis());
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		
		return intent;
	}
}
