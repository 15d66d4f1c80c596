/*
 * Drives the photo widget's views: it redraws each widget from its stored row in the content
 * provider and turns taps into broadcasts back to itself. Tapping the photo sends
 * ACTION_SHOW_CONTROLS, which reveals the next, wallpaper and info buttons and rewires the photo
 * tap to ACTION_HIDE_CONTROLS. Next starts IWService, wallpaper decodes the stored
 * standard-resolution image and sets it as the system wallpaper, and info opens
 * InstaWidgetsActivity. The static helpers only mutate a RemoteViews, so a caller must pass it to
 * updateAppWidget for the change to show; the rows keyed by widget id that IWService writes are
 * the state the two classes share.
 */
package com.belteza.instaWidgets;

import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.RemoteViews;

import com.belteza.instaWidgets.provider.IWDBHelper;
import com.belteza.instaWidgets.provider.InstaProvider;
import com.belteza.instaWidgets.utils.NotificationHelper;
import com.belteza.tools.AnalyticsManager;

public class IWidgetsProvider extends AppWidgetProvider {
	private static final String FILENAME = "IWidgetsProvider";
	private static final String PREFERENCE_KEY = "WidgetState-%s";

	/**
	 * Action strings for the broadcasts this provider sends to itself through
	 * createWidgetActionIntent; onReceive matches them.
	 */
	private static final String ACTION_SHOW_CONTROLS = "com.belteza.instaWidgets.IWidgetsProvider.ACTION_SHOW_CONTROLS";
	private static final String ACTION_HIDE_CONTROLS = "com.belteza.instaWidgets.IWidgetsProvider.ACTION_HIDE_CONTROLS";
	private static final String ACTION_NEXT_ICON = "com.belteza.instaWidgets.IWidgetsProvider.ACTION_NEXT_ICON";
	private static final String ACTION_SET_WALLPAPER = "com.belteza.instaWidgets.IWidgetsProvider.ACTION_SET_WALLPAPER";
	private static final String ACTION_SHOW_INFO = "com.belteza.instaWidgets.IWidgetsProvider.ACTION_SHOW_INFO";
	
	public IWidgetsProvider() {
	}			
		
	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
			final int[] appWidgetIds) {
		
		// Each id gets its own RemoteViews, since the background decode below keeps a reference to
		// it and updates it later.
		for (int i = 0; i < appWidgetIds.length; i++) {
			final int appWidgetId = appWidgetIds[i];
			final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			
			// User taps to show controls
			views.setOnClickPendingIntent(R.id.widgetIconButton,
					createWidgetActionIntent(context, ACTION_SHOW_CONTROLS, appWidgetId));
			
			String thumbnail = null;
			Cursor cursor = null;
			// Looks up the thumbnail key stored for this widget; with no row, thumbnail stays null
			// and no bitmap is set.
			try {
				cursor = context.getContentResolver().query(
						Uri.parse(InstaProvider.getContentUri("widget", null)), 
						new String[] { "thumbnail" }, 
						IWDBHelper.buildWhereClause(AppWidgetManager.EXTRA_APPWIDGET_ID),
						new String[] {String.valueOf(appWidgetId)}, 
						null);
				
				if ((cursor != null) && (cursor.getCount() > 0)) {
					cursor.moveToFirst();
					
					thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));					
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			if (thumbnail != null) {
				// Decoding runs off the main thread, and when it finishes the task pushes the same
				// views again, now with the bitmap. Errors are only printed, leaving the earlier
				// update in place.
				new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						if ((params != null) && (params.length > 0)) {
							Uri uri = Uri.parse(InstaProvider.getContentUri("photo", 
									params[0]));
							
							try {
								// Get the PFD and use it to decode a bitmap
								ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
								Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
								pfd.close();
								
								views.setImageViewBitmap(R.id.widgetIconButton, bitmap);
								
								appWidgetManager.updateAppWidget(appWidgetId, views);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						return null;
					}
				
				}.execute(thumbnail);
			}
			
			// Pushes the click handler at once, without waiting for the bitmap.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * Creates a PendingIntent for a specific Intent Action on this AppWidget.
	 */
	public static PendingIntent createWidgetActionIntent(final Context context, 
			final String action, final int appWidgetId) {
		
		// create intent
		Intent intent = new Intent(action);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The per-widget data URI makes intents for different widgets unequal under
		// Intent.filterEquals, so even with request code 0 each widget gets its own PendingIntent
		// rather than reusing another widget's extra.
		intent.setData(Uri.parse("widget://" + appWidgetId));
		
		// set the pending intent
		return (PendingIntent.getBroadcast(context, 0, intent, 0));
	}
		
    @Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		// One RemoteViews per broadcast; each branch fills it and pushes it for its own widget id.
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		
		// If the action is set, we need to send a new widget!
		if (ACTION_SHOW_CONTROLS.equals(action)) {
			final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			
            // Skips broadcasts without the extra.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            	showControls(context, views, appWidgetId);

                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
            }
            
		} else if (ACTION_HIDE_CONTROLS.equals(action)) {
			final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            	hideControls(context, views, appWidgetId);

                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
            }
                        
		} else if (ACTION_NEXT_ICON.equals(action)) {
			intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        } else if (ACTION_SET_WALLPAPER.equals(action)) {
			final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            	// Shows the progress bar right away, before the query and the background decode.
            	showProgressBar(context, views, appWidgetId);
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
                
                String standardResolution = null;
				Cursor cursor = null;
				try {
					// The query runs on the broadcast thread; only the image decode and the
					// wallpaper call move to the background.
					cursor = context.getContentResolver().query(
							Uri.parse(InstaProvider.getContentUri("widget", null)), 
							new String[] { "standard_resolution" }, 
							IWDBHelper.buildWhereClause(AppWidgetManager.EXTRA_APPWIDGET_ID),
							new String[] { String.valueOf(appWidgetId) }, 
							null);
					
					if ((cursor != null) && (cursor.getCount() > 0)) {
						cursor.moveToFirst();
						
						standardResolution = cursor.getString(cursor.getColumnIndex(
								"standard_resolution"));
					}
				} finally {
					if ((cursor != null) && !cursor.isClosed()) {
						cursor.close();
					}
				}

				// The task shows progress again, decodes the full image and sets it as wallpaper,
				// then hides the controls; because exceptions are caught first, the hide always
				// runs. A null bitmap skips the wallpaper, the notification and the analytics.
				new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						if ((params != null) && (params.length > 0)) {
							showProgressBar(context, views, appWidgetId);
			            	AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
			            	
			            	Uri uri = Uri.parse(InstaProvider.getContentUri(
									"photo", params[0]));
							
							try {
								// Get the PFD and use it to decode a bitmap
								ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
								Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
								pfd.close();
								
								if (bitmap != null) {
									WallpaperManager wallpaperManager = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
									wallpaperManager.setBitmap(bitmap);

									NotificationHelper.showNotification(context, 
											R.string.svcChangedWallpaper, NotificationHelper.WALLPAPER);
									
									AnalyticsManager.initialize(context).trackMessage("widget",
											"wallpaper", 
											params[0], 
											1);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							hideControls(context, views, appWidgetId);
							AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);													
						}
						
						return null;
					}
				
				}.execute(standardResolution);
            }
            
		} else {
			if (ACTION_SHOW_INFO.equals(action)) {
				final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				
	            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
	                Intent infoIntent = new Intent(context, InstaWidgetsActivity.class);
	                infoIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	                // An activity started from a non-activity context needs
	                // FLAG_ACTIVITY_NEW_TASK; the controls are hidden and pushed before it starts.
	                infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					hideControls(context, views, appWidgetId);
	            	AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
	            	
	            	// Log analytics
	            	AnalyticsManager.initialize(context).trackMessage("widget",
	            			"info", 
	            			null, 
	            			1);
					
					context.startActivity(infoIntent);           	
	            }
			}

			// Only this final branch forwards to the superclass, so system widget broadcasts such
			// as updates reach onUpdate, while the custom actions above stop here.
			super.onReceive(context, intent);
		}
	}	

    /**
     * Puts the widget in its control state: the photo tap now hides the controls, the next,
     * wallpaper and info buttons become visible with their intents, and the progress bar is
     * hidden. Returns the same views it was given.
     */
    public static RemoteViews showControls(final Context context, RemoteViews views, final int appWidgetId) {
		views.setOnClickPendingIntent(R.id.widgetIconButton,
				createWidgetActionIntent(context, ACTION_HIDE_CONTROLS, appWidgetId));

		Intent intent = IWService.getIntent(context, InstaWidgetsService.ACTION_UPDATE_WIDGET, appWidgetId);

		// Service PendingIntent for the next button; the unique action from IWService.getIntent
		// keeps it from matching one made earlier.
		PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);
		
		views.setViewVisibility(R.id.widgetNextButton, View.VISIBLE);
		views.setOnClickPendingIntent(R.id.widgetNextButton, pi);
		
		pi = createWidgetActionIntent(context, ACTION_SET_WALLPAPER, appWidgetId);
		views.setViewVisibility(R.id.widgetWallpaperButton, View.VISIBLE);
		views.setOnClickPendingIntent(R.id.widgetWallpaperButton, pi);

		pi = createWidgetActionIntent(context, ACTION_SHOW_INFO, appWidgetId);
		views.setViewVisibility(R.id.widgetInfoButton, View.VISIBLE);
		views.setOnClickPendingIntent(R.id.widgetInfoButton, pi);
		
		views.setViewVisibility(R.id.widgetProgressBar, View.GONE);
		
		return views;
    }
    
    /**
     * Returns the widget to its idle state: the photo tap shows the controls again, and every
     * button and the progress bar are gone. IWService calls it after each refresh, and the
     * wallpaper task calls it when done.
     */
    public static RemoteViews hideControls(final Context context, RemoteViews views, final int appWidgetId) {
		views.setOnClickPendingIntent(R.id.widgetIconButton,
				createWidgetActionIntent(context, ACTION_SHOW_CONTROLS, appWidgetId));

		views.setViewVisibility(R.id.widgetNextButton, View.GONE);
		views.setViewVisibility(R.id.widgetWallpaperButton, View.GONE);
		views.setViewVisibility(R.id.widgetInfoButton, View.GONE);
		views.setViewVisibility(R.id.widgetProgressBar, View.GONE);
		
		return views;
    }
    
    /**
     * Unlike the other two helpers, it sets no click intents and only changes visibility.
     */
    public static RemoteViews showProgressBar(final Context context, RemoteViews views, final int appWidgetId) {
		views.setViewVisibility(R.id.widgetNextButton, View.GONE);
		views.setViewVisibility(R.id.widgetWallpaperButton, View.GONE);
		views.setViewVisibility(R.id.widgetInfoButton, View.GONE);
		views.setViewVisibility(R.id.widgetProgressBar, View.VISIBLE);
		
		return views;
    }
}
