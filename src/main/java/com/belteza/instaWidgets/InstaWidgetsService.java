/*
 * Refreshes one home-screen widget with a random popular photo in the background. Callers build
 * the start intent with getIntent, which packs an action code and a widget id. onHandleIntent puts
 * the widget into a progress state, fetches the photo list through the client made in onCreate,
 * and opens a random entry's thumbnail through the content provider's photo URI. It then pushes
 * the decoded bitmap to the widget, reporting status and failures through one notification.
 */
package com.belteza.instaWidgets;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.RemoteViews;

import com.belteza.instaWidgets.network.InstaClient;
import com.belteza.instaWidgets.network.model.InstagramData;
import com.belteza.instaWidgets.provider.InstaProvider;
import com.belteza.instaWidgets.utils.L;
import com.belteza.instaWidgets.utils.NotificationHelper;

import java.util.List;
import java.util.Random;

/**
 * As an IntentService it handles intents one at a time on a worker thread, so the network fetch
 * stays off the UI thread and queued refreshes never overlap.
 */
public class InstaWidgetsService extends IntentService {
    private static final String TAG = "InstaWidgetsService";
    public static final int ACTION_UPDATE_WIDGET = 1;
    private static final String ACTION = "action";
    private static final String WIDGET_ID = "widget_id";
    private InstaClient client;

    public InstaWidgetsService() {
        super(InstaWidgetsService.class.getName());
        L.d(TAG, "InstaWidgetsService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        client = new InstaClient(getString(R.string.instagram_client_id));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing action extra reads as 0, matches no case and does nothing.
        int action = intent.getIntExtra(ACTION, 0);
        int widgetId = intent.getIntExtra(WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        L.d(TAG, "onHandleIntent action=%s, widgetId=%s, Invalid=%s", action, widgetId, AppWidgetManager.INVALID_APPWIDGET_ID);
        switch (action) {
            case ACTION_UPDATE_WIDGET:
                showNotification(R.string.svcUpdatingWidget);
                try {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                    RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
                    // This first update swaps the next button for the progress bar while the fetch
                    // runs.
                    views.setViewVisibility(R.id.widgetNextButton, View.GONE);
                    views.setViewVisibility(R.id.widgetProgressBar, View.VISIBLE);
                    appWidgetManager.updateAppWidget(widgetId, views);
                    List<InstagramData> list = client.getMostPopularPhotos();
                    if (list != null && list.size() > 0) {
                        Random r = new Random(System.currentTimeMillis());
                        // nextInt(size) gives an index from 0 to size-1, e.g. 0 to 19 for a
                        // 20-item list.
                        int randomImage = r.nextInt(list.size());
                        InstagramData data = list.get(randomImage);
                        Uri uri = Uri.parse(InstaProvider.getContentUri("photo", data.getImages().get("thumbnail").getUrl()));
                        L.d(TAG, "onHandleIntent uri: %s", uri);
                        ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
                        L.d(TAG, "onHandleIntent pfd: %s", pfd);
                        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                        pfd.close();
                        views.setImageViewBitmap(R.id.widgetIconButton, bitmap);
                        // The second update reuses the same RemoteViews, so the visibility changes
                        // made above are sent again together with the bitmap.
                        IWidgetsProvider.hideControls(this, views, widgetId);
                        appWidgetManager.updateAppWidget(widgetId, views);
                    }
                } catch (Exception e) {
                    L.e(TAG, "ACTION_UPDATE_WIDGET: e=%s", e);
                    showNotification(R.string.svcServiceUnavailable);
                }
                break;
        }
    }

    private void showNotification(int resId) {
        PendingIntent contentIntent = PendingIntent.getActivity(this,0,new Intent(),0);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.promoicon72, getString(resId), System.currentTimeMillis());
        notification.setLatestEventInfo(this, getString(resId),
                getString(resId), contentIntent);
        // FLAG_AUTO_CANCEL removes the notification when it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The fixed id makes each notification replace the previous one instead of stacking.
        nm.notify(NotificationHelper.ICON, notification);
    }

    public static Intent getIntent(Context context, int action, int widgetId) {
        L.d(TAG, "getIntent widgetId=%s", widgetId);
        Intent intent = new Intent(context, InstaWidgetsService.class);
        // The timestamp makes the action differ between intents built in different milliseconds;
        // Intent.filterEquals ignores extras, so a PendingIntent for one widget is not reused for
        // another.
        intent.setAction(TAG + System.currentTimeMillis());
        intent.putExtra(ACTION, action);
        intent.putExtra(WIDGET_ID, widgetId);

        return intent;
    }
}
