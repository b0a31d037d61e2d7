/*
 * Exercises MibetroContentProvider through the application's ContentResolver. The first test runs
 * a full insert, query, update and delete on each of the five table URIs. The second covers
 * single-row URIs, unknown paths and a duplicate unique package. values builds ContentValues from
 * name/value pairs, and count runs a query and closes its cursor.
 */
package com.mibetro.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.mibetro.sandbox.data.MibetroContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 9, job 3: the content provider's five paths and how it matches URIs. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Takes the arguments two at a time as name then value. An odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static ContentValues values(String... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return values;
	}

	int count(Uri uri, String selection, String... args) {
		// The cursor is closed by try-with-resources. A null cursor, as an unknown path returns,
		// would throw here, so that case is checked with assertNull instead.
		try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
			return cursor.getCount();
		}
	}

	@Test
	public void insertQueryUpdateDeleteOnEachPath() {
		Uri[] paths = { MibetroContentProvider.METRICS_URI, MibetroContentProvider.APP_INFO_URI,
				MibetroContentProvider.MIBETRO_APPS_URI, MibetroContentProvider.SANDBOX_INFO_URI,
				MibetroContentProvider.SANDBOX_BLOCK_INFO_URI };
		for (Uri path : paths) {
			Uri row = resolver.insert(path, values("app_packagename", "net.trip.bingo"));
			// An inserted row's URI is the table URI plus "/id", so stripping the trailing digits
			// must give the table URI back.
			assertEquals(path, Uri.parse(row.toString().replaceAll("/\\d+$", "")));
			assertEquals(1, count(path, "app_packagename = ?", "net.trip.bingo"));
			assertEquals(1, resolver.update(path, values("sync_state", "SYNCED"), "app_packagename = ?", new String[] { "net.trip.bingo" }));
			assertEquals(1, count(path, "sync_state = ?", "SYNCED"));
			assertEquals(1, resolver.delete(path, "app_packagename = ?", new String[] { "net.trip.bingo" }));
			// A count of 0 after the delete shows the table held only the one row this loop
			// inserted.
			assertEquals(0, count(path, null));
		}
	}

	@Test
	public void rowUrisAndUnknownPaths() {
		Uri first = resolver.insert(MibetroContentProvider.METRICS_URI, values("app_packagename", "a"));
		resolver.insert(MibetroContentProvider.METRICS_URI, values("app_packagename", "b"));
		// update by row id touches that row only, also with an empty selection
		assertEquals(1, resolver.update(first, values("record_state", "CLOSED"), "", new String[] {}));
		assertEquals(1, count(MibetroContentProvider.METRICS_URI, "record_state = ?", "CLOSED"));
		assertEquals(1, resolver.update(first, values("sync_state", "SYNCED"), "record_state = ?", new String[] { "CLOSED" }));
		// The id after the first row's is row "b", whose record_state is not CLOSED. The id and
		// the selection are combined, so nothing matches and the count is 0.
		assertEquals(0, resolver.update(ContentUris.withAppendedId(MibetroContentProvider.METRICS_URI, ContentUris.parseId(first) + 1),
				values("sync_state", "SYNCED"), "record_state = ?", new String[] { "CLOSED" }));
		// inserting on a row URI or an unknown path adds nothing
		assertEquals(Uri.EMPTY, resolver.insert(first, values("app_packagename", "c")));
		Uri unknown = Uri.parse("content://com.mibetro.sandbox.data.contentprovider/members");
		assertEquals(Uri.EMPTY, resolver.insert(unknown, values("app_packagename", "c")));
		assertEquals(2, count(MibetroContentProvider.METRICS_URI, null));
		assertNull(resolver.query(unknown, null, null, null, null));
		assertEquals(0, resolver.update(unknown, values("sync_state", "SYNCED"), null, null));
		assertEquals(0, resolver.delete(unknown, null, null));
		// a second row with the same unique package fails
		resolver.insert(MibetroContentProvider.APP_INFO_URI, values("app_packagename", "a"));
		assertEquals(Uri.EMPTY, resolver.insert(MibetroContentProvider.APP_INFO_URI, values("app_packagename", "a")));
	}
}
