/*
 * Drives InstaProvider only through the ContentResolver, as the app does. Rows are stored with
 * Host.storeRow and read back with selections built by IWDBHelper.buildWhereClause.
 */
package com.belteza.instaWidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.belteza.instaWidgets.provider.IWDBHelper;
import com.belteza.instaWidgets.provider.InstaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;

/** The content provider's widget rows, photo names and types. */
@RunWith(RobolectricTestRunner.class)
public class InstaProviderTest {
	private final Host host = new Host();
	private final ContentResolver resolver = host.app.getContentResolver();
	private final Uri widgets = Uri.parse(InstaProvider.getContentUri("widget", null));

	/**
	 * Selects the link column of one widget's rows by appWidgetId; the caller must move the cursor
	 * before reading it.
	 */
	private Cursor rowOf(int widgetId) {
		return resolver.query(widgets, new String[] { "link" }, IWDBHelper.buildWhereClause("appWidgetId"),
				new String[] { String.valueOf(widgetId) }, null);
	}

	@Test
	public void widgetRowsAreInsertedQueriedAndDeleted() {
		host.storeRow(1, "http://localhost/p/a.png", "http://localhost/media/thumbnail_a.png");
		host.storeRow(2, "http://localhost/p/b.png", "http://localhost/media/thumbnail_b.png");

		Cursor row = rowOf(2);
		row.moveToFirst();
		assertEquals("http://localhost/p/b.png", row.getString(0));

		// delete returns the number of rows removed, so 1 shows that only widget 2's row went; the
		// following checks show that widget 1's row remains.
		assertEquals(1, resolver.delete(widgets, IWDBHelper.buildWhereClause("appWidgetId"), new String[] { "2" }));
		assertEquals(0, rowOf(2).getCount());
		assertEquals(1, rowOf(1).getCount());
	}

	@Test
	public void photoNameOutsideTheFilesFolderIsRefused() {
		// The provider takes the URL's last segment as the file name, here .., and must refuse it
		// before the path can leave the files folder.
		Uri outside = Uri.parse(InstaProvider.getContentUri("photo", "http://localhost/media/.."));
		FileNotFoundException refused = assertThrows(FileNotFoundException.class,
				() -> resolver.openFileDescriptor(outside, "r"));
		assertEquals("Invalid file name: ..", refused.getMessage());
	}

	@Test
	public void typeIsKnownForPhotosOnly() {
		assertEquals("image/png", resolver.getType(Uri.parse(InstaProvider.getContentUri("photo", "a.png"))));
		// The widget URI has no type, and the resolver passes on the provider's
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> resolver.getType(widgets));
	}

	@Test
	public void whereClauseJoinsEachColumnAsAPlaceholder() {
		assertEquals("appWidgetId=? AND imgId=?", IWDBHelper.buildWhereClause("appWidgetId", "imgId"));
	}
}
