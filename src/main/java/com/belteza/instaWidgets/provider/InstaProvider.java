/*
 * Content provider that serves rows from IWDBHelper's widgets table and image files that it
 * downloads once and caches in the app's private files directory. A UriMatcher sends three paths
 * to their handlers: "widget" for query, insert and delete on the table, "photo" for openFile and
 * getType, and "most_popular", which only logs. For a photo, the remote URL travels as the URI's
 * query string, built by getContentUri. The db field is fetched again on each table call and
 * shared between calls.
 */
package com.belteza.instaWidgets.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.belteza.instaWidgets.R;
import com.belteza.instaWidgets.network.InstaClient;
import com.belteza.instaWidgets.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class InstaProvider extends ContentProvider {

	private static final String TAG = "InstaProvider";

	public static final String ACTION_GET_PHOTO = "photo";
	public static final String ACTION_GET_MOST_POPULAR = "most_popular";
	public static final String ACTION_WIDGET = "widget";

	private static final int ACTION_ID_GET_PHOTO = 0;
	private static final int ACTION_ID_GET_MOST_POPULAR = 1;
	private static final int ACTION_ID_WIDGET = 2;

	public static final String AUTHORITY = "com.belteza.instaWidgets.provider";
	
	private InstaClient client;
	private UriMatcher uriMatcher;
	private IWDBHelper iwdbHelper;

	// db
	private SQLiteDatabase db;

	/**
	 * Only paths are registered, so the query string after "?" plays no part in matching.
	 */
	private UriMatcher buildUriMatcher() {
		UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, ACTION_GET_PHOTO, ACTION_ID_GET_PHOTO);
		uriMatcher.addURI(AUTHORITY, ACTION_GET_MOST_POPULAR, ACTION_ID_GET_MOST_POPULAR);
		uriMatcher.addURI(AUTHORITY, ACTION_WIDGET, ACTION_ID_WIDGET);
		return uriMatcher;
	}

	@Override
	public boolean onCreate() {
		uriMatcher = buildUriMatcher();
		client = new InstaClient(getContext().getString(R.string.instagram_client_id));
		iwdbHelper = new IWDBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A most_popular query returns a null cursor, and any unmatched uri throws.
		db = iwdbHelper.getWritableDatabase();
		Cursor cursor = null;
		int uriType = uriMatcher.match(uri);
		switch (uriType) {
		case ACTION_ID_GET_MOST_POPULAR:
			L.d(TAG, "ACTION_ID_GET_MOST_POPULAR");
			break;
		case ACTION_ID_WIDGET:
			L.d(TAG, "ACTION_ID_GET_WIDGET");
			// Runs a distinct query with no grouping, ordering or limit; the sortOrder argument is
			// not passed on.
			cursor = db.query(true, IWDBHelper.TABLE_WIDGETS, projection, selection, selectionArgs, null, null, null, null);
			break;
		default:
			throw new IllegalArgumentException("Uknown uri: " + uri);
		}
		return cursor;
	}

	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int uriType = uriMatcher.match(uri);
		ParcelFileDescriptor pfd = null;
		switch (uriType) {
		case ACTION_ID_GET_PHOTO:
			L.d(TAG, "openFile ACTION_GET_PHOTO");
			String urlStr = uri.getEncodedQuery();
			String names[] = urlStr.split("/");
			String inFileName = names[names.length - 1];
			// Throws FileNotFoundException before any download if the name would land outside the
			// files directory.
			File in = resolvePhotoFile(inFileName);
			FileInputStream fis = null;
			try {
				// Opening only tests whether the cached file exists. fis stays non-null after
				// close, which marks a cache hit and skips the download.
				fis = getContext().openFileInput(inFileName);
				fis.close();
			} catch (IOException e) {
				L.d(TAG, "openFile FileNotFoundException file: %s", inFileName);
			}
			if (fis == null) {
				Bitmap bitmap = client.getPhoto(getContext(), urlStr);
				L.d(TAG, "openFile bitmap: %s", bitmap);
				// download failed: nothing to store, opening the file below reports it
				if (bitmap != null) {
					try {
						FileOutputStream fos = getContext().openFileOutput(inFileName, Context.MODE_PRIVATE);
						// PNG is lossless, so the quality value of 100 has no effect. This matches
						// getType's "image/png", even though the file keeps the remote name.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
						L.d(TAG, "openFile storing e: %s", e);
					}
				}
			}
			// If nothing was cached or stored, this throws FileNotFoundException to the caller.
			pfd = ParcelFileDescriptor.open(in, ParcelFileDescriptor.MODE_READ_ONLY);
			break;

		default:
			L.d(TAG, "openFile default");
			pfd = super.openFile(uri, mode);
		}
		return pfd;

	}

	/**
	 * Accepts the name only if its canonical parent is exactly the files directory. Names such as
	 * "../x" or "a/b" are rejected, and so is any name whose path cannot be made canonical.
	 */
	private File resolvePhotoFile(String name) throws FileNotFoundException {
		File dir = getContext().getFilesDir();
		File file = new File(dir, name);
		try {
			File parent = file.getCanonicalFile().getParentFile();
			if (parent != null && parent.equals(dir.getCanonicalFile())) {
				return file;
			}
		} catch (IOException e) {
			L.d(TAG, "resolvePhotoFile e: %s", e);
		}
		throw new FileNotFoundException("Invalid file name: " + name);
	}

	@Override
	public String getType(Uri uri) {
		int uriType = uriMatcher.match(uri);
		String ret = null;
		switch (uriType) {
		case ACTION_ID_GET_PHOTO:
			ret = "image/png";
			break;

		default:
			// Only photo URIs have a MIME type; widget and most_popular URIs throw here.
			throw new IllegalArgumentException("Uknown uri: " + uri);
		}
		return ret;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		db = iwdbHelper.getWritableDatabase();
		Uri ret = null;
		int uriType = uriMatcher.match(uri);
		switch (uriType) {
		case ACTION_ID_GET_PHOTO:
			break;
		case ACTION_ID_GET_MOST_POPULAR:
			break;
		case ACTION_ID_WIDGET:
			L.d(TAG, "ACTION_ID_GET_WIDGET");
			// rowId, which is -1 when SQLite rejects the row, is only logged. The request uri
			// itself is returned, while every other path returns null.
			long rowId = db.insert(IWDBHelper.TABLE_WIDGETS, null, values);
			L.d(TAG, "insert rowId: %s", rowId);
			ret = uri;
			break;
		default:
			break;
		}

		return ret;
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		db = iwdbHelper.getWritableDatabase();
		int ret = 0;
		int uriType = uriMatcher.match(uri);
		switch (uriType) {
		case ACTION_ID_GET_PHOTO:
			break;
		case ACTION_ID_GET_MOST_POPULAR:
			break;
		case ACTION_ID_WIDGET:
			// Returns the number of rows deleted; every other path deletes nothing and returns 0.
			ret = db.delete(IWDBHelper.TABLE_WIDGETS, where, selectionArgs);
			break;
		default:
			break;
		}

		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
		return 0;
	}

	public static String getContentUri(String method, String reqParam) {
		return "content://" + AUTHORITY + "/" + method + "?" + reqParam;
	}
}
