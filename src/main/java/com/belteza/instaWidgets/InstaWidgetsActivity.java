/*
 * Shows the main screen: a large icon that opens the link saved for the widget that launched it,
 * plus fixed buttons that open a web page or store listings. onCreate wires the fixed buttons
 * once. onResume looks up the launching widget's row in the content provider by the widget id in
 * the intent. If that row has both a link and a thumbnail, the icon opens that link and shows the
 * thumbnail loaded through the provider's photo URI; otherwise it opens the fallback link
 * resource.
 */
package com.belteza.instaWidgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.belteza.instaWidgets.provider.IWDBHelper;
import com.belteza.instaWidgets.provider.InstaProvider;
import com.belteza.instaWidgets.utils.L;
import com.belteza.tools.AnalyticsManager;

import java.io.IOException;

public class InstaWidgetsActivity extends Activity {
    private static final String TAG = "InstaWidgetsActivity";

	private ImageButton iconImageButton;
	private ImageButton facebookImageButton;
	private ImageButton forgottenTalesImageButton;
	private ImageButton medievalEmpiresImageButton;
	private ImageButton defenseCraftImageButton;
	private ImageButton lionKingImageButton;
	private ImageButton monsterDefenseImageButton;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the platform throws
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        iconImageButton = (ImageButton) findViewById(R.id.mainIconImageButon);
		facebookImageButton = (ImageButton) findViewById(R.id.mainFacebookIcon);
		// Opens the fallback link string resource with ACTION_VIEW, letting the system pick the
		// app that handles that URI.
		facebookImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setData(Uri.parse(getString(R.string.belteZaLink)));
				startActivity(viewIntent);
			}
		});

		// Each promo button below opens a fixed store-listing URL; its referrer value is
		// URL-encoded so its inner key/value pairs stay inside that one parameter.
		forgottenTalesImageButton = (ImageButton) findViewById(R.id.mainPromoForgottenTalesImage);
		forgottenTalesImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.example.forgottentales&referrer=utm_source%3DInsta-Widgets%26utm_medium%3Dinfoicon%26utm_campaign%3Dselfpromotion"));
				startActivity(marketIntent);
			}
		});

		medievalEmpiresImageButton = (ImageButton) findViewById(R.id.mainPromoMedievalEmpiresImage);
		medievalEmpiresImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.example.medievalempires&referrer=utm_source%3DInsta-Widgets%26utm_medium%3Dinfoicon%26utm_campaign%3Dselfpromotion"));
				startActivity(marketIntent);
			}
		});

		defenseCraftImageButton = (ImageButton) findViewById(R.id.mainPromoDefenseCraftImage);
		defenseCraftImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.example.defensecraftfree&referrer=utm_source%3DInsta-Widgets%26utm_medium%3Dinfoicon%26utm_campaign%3Dselfpromotion"));
				startActivity(marketIntent);
			}
		});

		monsterDefenseImageButton = (ImageButton) findViewById(R.id.mainPromoMonsterDefenseImage);
		monsterDefenseImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.example.monsterdefense&referrer=utm_source%3DInsta-Widgets%26utm_medium%3Dinfoicon%26utm_campaign%3Dselfpromotion"));
				startActivity(marketIntent);
			}
		});

		lionKingImageButton = (ImageButton) findViewById(R.id.mainPromoLionKingImage);
		lionKingImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.example.lionking&referrer=utm_source%3DInsta-Widgets%26utm_medium%3Dinfoicon%26utm_campaign%3Dselfpromotion"));
				startActivity(marketIntent);
			}
		});
    }

	/**
	 * Runs on every return to the foreground, so the icon's target and image are re-read from the
	 * provider each time, not only at creation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// -1 is used when the launching intent carries no widget id; the query then matches only a
		// row stored under -1, and with none the fallback branch runs.
		int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

		String link = null;
		String thumbnail = null;

		Cursor cursor = null;
		// The finally block closes the cursor even if moving it or reading a column throws.
		try {
			cursor = getContentResolver().query(
					Uri.parse(InstaProvider.getContentUri("widget", null)),
					new String[]{"link", "thumbnail"},
					IWDBHelper.buildWhereClause("appWidgetId"),
					new String[]{String.valueOf(widgetId)},
					null);
			if (cursor != null && cursor.getCount() > 0) {
				// If several rows share the widget id, only the first is used.
				cursor.moveToFirst();
				link = cursor.getString(cursor.getColumnIndex("link"));
				thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Both values are required; a row with either one null is handled like no row.
		if (link != null && thumbnail != null) {
			iconImageButton.setOnClickListener(new IconOnClickListener(link));
			// The thumbnail string is embedded in the photo URI, so the provider serves the image
			// stored for it and the activity only decodes the returned file.
			Uri uri = Uri.parse(InstaProvider.getContentUri("photo", thumbnail));
			L.d(TAG, "onResume uri: %s", uri);
			try {
				ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
				L.d(TAG, "onResume pfd: %s", pfd);
				Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
				pfd.close();
				iconImageButton.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Same target as the info button, but this path also reports the opened link to
			// analytics.
			iconImageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW);
					viewIntent.setData(Uri.parse(getString(R.string.belteZaLink)));
					AnalyticsManager.initialize(InstaWidgetsActivity.this).trackMessage("widget", "link", getString(R.string.belteZaLink), 1);
					startActivity(viewIntent);
				}
			});
		}
	}

	/**
	 * A null link falls back to the link resource, and the URI actually opened is the one sent to
	 * analytics, so the tracked value matches the page visited.
	 */
	private class IconOnClickListener implements OnClickListener{
		private String link;
		public IconOnClickListener(String link) {
			this.link = link;
		}

		@Override
		public void onClick(View v) {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			if (link != null) {
				viewIntent.setData(Uri.parse(link));
			} else {
				viewIntent.setData(Uri.parse(getString(R.string.belteZaLink)));
			}
			AnalyticsManager.initialize(InstaWidgetsActivity.this).trackMessage("widget", "link", link != null ? link : getString(R.string.belteZaLink), 1);
			startActivity(viewIntent);
		}
	}
}
