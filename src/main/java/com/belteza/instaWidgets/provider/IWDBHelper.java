/*
 * Defines the SQLite schema for the widgets table, which stores image records keyed by app widget
 * id, plus helpers that build selection strings and row values for that table. The column
 * constants are public for other classes to use. TABLE_WIDGETS_COLUMNS lists every column except
 * _ID.
 */
package com.belteza.instaWidgets.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belteza.instaWidgets.network.model.InstagramData;

public class IWDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "IWDB";

	public static final String TABLE_WIDGETS = "widgets";
	public static final String WIDGETS_COLUMN_APPWIDGETID = "appWidgetId";
	public static final String WIDGETS_COLUMN_LINK = "link";
	public static final String WIDGETS_COLUMN_IMGID = "imgId";
	public static final String WIDGETS_COLUMN_THUMNAIL = "thumbnail";
	public static final String WIDGETS_COLUMN_LOW_RESOLUTION = "low_resolution";
	public static final String WIDGETS_COLUMN_STANDARD_RESOLUTION = "standard_resolution";
	public static final String[] TABLE_WIDGETS_COLUMNS = { WIDGETS_COLUMN_APPWIDGETID, WIDGETS_COLUMN_LINK, WIDGETS_COLUMN_IMGID, WIDGETS_COLUMN_THUMNAIL,
			WIDGETS_COLUMN_LOW_RESOLUTION, WIDGETS_COLUMN_STANDARD_RESOLUTION };

	/**
	 * _ID is the primary key. appWidgetId is not unique, so several rows may share one widget id.
	 */
	private static final String SQL_CREATE_MAIN = "CREATE TABLE " + TABLE_WIDGETS + " ( _ID INTEGER PRIMARY KEY, " + WIDGETS_COLUMN_APPWIDGETID
			+ " INTEGER, " + WIDGETS_COLUMN_LINK + " TEXT, " + WIDGETS_COLUMN_IMGID + " INTEGER, " + WIDGETS_COLUMN_THUMNAIL + " TEXT, "
			+ WIDGETS_COLUMN_LOW_RESOLUTION + " TEXT, " + WIDGETS_COLUMN_STANDARD_RESOLUTION + " TEXT)";

	/**
	 * Joins "col=?" pieces with " AND ", so ("a", "b") gives "a=? AND b=?". At least one column is
	 * needed: with none, the substring end is -5 and it throws.
	 */
	public static String buildWhereClause(String... columns) {
		StringBuilder sb = new StringBuilder();
		for (String c : columns) {
			sb.append(c).append("=? AND ");
		}
		// Cuts the trailing " AND ", which is exactly 5 characters.
		return sb.substring(0, sb.length() - 5);
	}

	/**
	 * The images map is looked up by the column names themselves, so it needs thumbnail,
	 * low_resolution and standard_resolution entries.
	 */
	public static ContentValues buildInsertValues(InstagramData data, int appWidgetId) {
		ContentValues cv = new ContentValues();
		cv.put(IWDBHelper.WIDGETS_COLUMN_APPWIDGETID, appWidgetId);
		cv.put(IWDBHelper.WIDGETS_COLUMN_IMGID, data.getId());
		cv.put(IWDBHelper.WIDGETS_COLUMN_LINK, data.getLink());
		cv.put(IWDBHelper.WIDGETS_COLUMN_LOW_RESOLUTION, data.getImages().get(IWDBHelper.WIDGETS_COLUMN_LOW_RESOLUTION).getUrl());
		cv.put(IWDBHelper.WIDGETS_COLUMN_STANDARD_RESOLUTION, data.getImages().get(IWDBHelper.WIDGETS_COLUMN_STANDARD_RESOLUTION).getUrl());
		cv.put(IWDBHelper.WIDGETS_COLUMN_THUMNAIL, data.getImages().get(IWDBHelper.WIDGETS_COLUMN_THUMNAIL).getUrl());
		return cv;
	}

	public IWDBHelper(Context context) {
		// Version 1, with the default cursor factory; onCreate runs only when the database does
		// not exist yet.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_MAIN);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
