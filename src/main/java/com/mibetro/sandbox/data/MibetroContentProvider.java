/*
 * Exposes the sandbox database's five tables through one content authority, mapping each URI to a
 * table. The database is opened writable once in onCreate and shared by every call. Each operation
 * runs inside its own transaction, and delete, update and successful inserts notify observers.
 * insert and query match the whole path, so they accept only the bare table URIs. delete and
 * update match only the first path segment, and update also accepts a trailing row id. getType
 * returns null for every URI.
 */
package com.mibetro.sandbox.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class MibetroContentProvider extends ContentProvider {
  /**
   * Opened in onCreate and held for the provider's lifetime. Every operation uses it without
   * reopening.
   */
  private SQLiteDatabase database;
  private SandboxDbHelper dbHelper;

  public static final Uri METRICS_URI = Uri
      .parse("content://com.mibetro.sandbox.data.contentprovider/metrics");

  public static final Uri APP_INFO_URI = Uri
      .parse("content://com.mibetro.sandbox.data.contentprovider/app_info");

  public static final Uri MIBETRO_APPS_URI = Uri
      .parse("content://com.mibetro.sandbox.data.contentprovider/mibetro_apps");

  public static final Uri SANDBOX_INFO_URI = Uri
      .parse("content://com.mibetro.sandbox.data.contentprovider/sandbox_info");

  /**
   * Path segments need not equal table names: sandbox_block_info maps to the sandbox_block_event
   * table.
   */
  public static final Uri SANDBOX_BLOCK_INFO_URI = Uri
      .parse("content://com.mibetro.sandbox.data.contentprovider/sandbox_block_info");

  @Override
  public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
    int count = 0;
    String tableName = "";
    // A URI with no path segment makes get(0) throw before any table is chosen.
    final String segment = uri.getPathSegments().get(0);

    if (segment.equals(METRICS_URI.getPathSegments().get(0))) {
      tableName = SandboxDbHelper.TABLE_APP_USAGE;
    } else if (segment.equals(APP_INFO_URI.getPathSegments().get(0))) {
      tableName = SandboxDbHelper.TABLE_APP_INFO;
    } else if (segment.equals(SANDBOX_INFO_URI.getPathSegments().get(0))) {
      tableName = SandboxDbHelper.TABLE_SANDBOX_INFO;
    } else if (segment.equals(MIBETRO_APPS_URI.getPathSegments().get(0))) {
      tableName = SandboxDbHelper.TABLE_MIBETRO_APP_INFO;
    } else if (segment.equals(SANDBOX_BLOCK_INFO_URI.getPathSegments().get(0))) {
      tableName = SandboxDbHelper.TABLE_SANDBOX_BLOCK_INFO;
    } else {
      // An unknown table deletes nothing, returns 0 and sends no change notification.
      return count;
    }

    database.beginTransaction();
    try {
      // Only the selection picks the rows, and further path segments are not used. A null
      // selection deletes every row of the table.
      count = database.delete(tableName, selection, selectionArgs);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }

    // Observers are notified even when no row was deleted.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override
  public String getType(final Uri uri) {
    return null;
  }

  @Override
  public Uri insert(final Uri uri, final ContentValues values) {
    // tempId stays 0 for an unmatched path. SQLiteDatabase.insert returns -1 on failure, such as a
    // UNIQUE clash, so both cases fall to Uri.EMPTY with no notification.
    int tempId = 0;
    Uri resultUri = null;
    final String path = uri.getPath();

    // The transaction is marked successful even when no table matched, in which case nothing is
    // written.
    database.beginTransaction();
    try {
      if (path.equals(METRICS_URI.getPath())) {
        tempId = (int) database.insert(SandboxDbHelper.TABLE_APP_USAGE, null, values);
        resultUri = ContentUris.withAppendedId(METRICS_URI, tempId);
      } else if (path.equals(APP_INFO_URI.getPath())) {
        tempId = (int) database.insert(SandboxDbHelper.TABLE_APP_INFO, null, values);
        resultUri = ContentUris.withAppendedId(APP_INFO_URI, tempId);
      } else if (path.equals(MIBETRO_APPS_URI.getPath())) {
        tempId = (int) database.insert(SandboxDbHelper.TABLE_MIBETRO_APP_INFO, null, values);
        resultUri = ContentUris.withAppendedId(MIBETRO_APPS_URI, tempId);
      } else if (path.equals(SANDBOX_INFO_URI.getPath())) {
        tempId = (int) database.insert(SandboxDbHelper.TABLE_SANDBOX_INFO, null, values);
        resultUri = ContentUris.withAppendedId(SANDBOX_INFO_URI, tempId);
      } else if (path.equals(SANDBOX_BLOCK_INFO_URI.getPath())) {
        tempId = (int) database.insert(SandboxDbHelper.TABLE_SANDBOX_BLOCK_INFO, null, values);
        resultUri = ContentUris
            .withAppendedId(SANDBOX_BLOCK_INFO_URI, tempId);
      }
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }

    // Example: a row id of 5 from the metrics table gives the metrics URI with "/5" appended, and
    // observers of that row URI are notified.
    if (tempId > 0) {
      getContext().getContentResolver().notifyChange(resultUri, null);
    } else {
      resultUri = Uri.EMPTY;
    }

    return resultUri;
  }

  @Override
  public boolean onCreate() {
    dbHelper = new SandboxDbHelper(getContext());
    database = dbHelper.getWritableDatabase();
    // getWritableDatabase creates or upgrades the schema through SandboxDbHelper on first open.
    // The provider reports failure only if no database came back.
    return (database != null);
  }

  @Override
  public Cursor query(final Uri uri, final String[] projection, final String selection,
                      final String[] selectionArgs, final String sortOrder) {
    Cursor resultCursor = null;
    final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    if (uri.getPath().equals(METRICS_URI.getPath())) {
      qb.setTables(SandboxDbHelper.TABLE_APP_USAGE);
    } else if (uri.getPath().equals(APP_INFO_URI.getPath())) {
      qb.setTables(SandboxDbHelper.TABLE_APP_INFO);
    } else if (uri.getPath().equals(SANDBOX_INFO_URI.getPath())) {
      qb.setTables(SandboxDbHelper.TABLE_SANDBOX_INFO);
    } else if (uri.getPath().equals(MIBETRO_APPS_URI.getPath())) {
      qb.setTables(SandboxDbHelper.TABLE_MIBETRO_APP_INFO);
    } else if (uri.getPath().equals(SANDBOX_BLOCK_INFO_URI.getPath())) {
      qb.setTables(SandboxDbHelper.TABLE_SANDBOX_BLOCK_INFO);
    } else {
      // Unlike the other operations, an unmatched path returns null rather than a count or an
      // empty URI.
      return null;
    }

    database.beginTransaction();
    try {
      resultCursor = qb.query(database, projection, selection, selectionArgs, null, null,
                              sortOrder);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    // setNotificationUri registers for descendants too, so a later notifyChange on this URI or on
    // a row URI beneath it, as insert sends, reaches the cursor's observers.
    resultCursor.setNotificationUri(getContext().getContentResolver(), uri);

    return resultCursor;
  }

  @Override
  public int update(final Uri uri, final ContentValues values, final String selection,
                    final String[] selectionArgs) {
    int count = 0;
    String tableName = "";
    final String segment = uri.getPathSegments().get(0);

    if (segment.equals(METRICS_URI.getPathSegments().get(0))) {
      tableName = SandboxDbHelper.TABLE_APP_USAGE;
    } else if (segment.equals(APP_INFO_URI.getPathSegments().get(0))) {
      tableName = SandboxDbHelper.TABLE_APP_INFO;
    } else if (segment.equals(SANDBOX_INFO_URI.getPathSegments().get(0))) {
      tableName = SandboxDbHelper.TABLE_SANDBOX_INFO;
    } else if (segment.equals(MIBETRO_APPS_URI.getPathSegments().get(0))) {
      tableName = SandboxDbHelper.TABLE_MIBETRO_APP_INFO;
    } else if (segment.equals(SANDBOX_BLOCK_INFO_URI.getPathSegments().get(0))) {
      tableName = SandboxDbHelper.TABLE_SANDBOX_BLOCK_INFO;
    } else {
      return count;
    }

    database.beginTransaction();
    try {
      // Example: the app_info URI with "/7" appended, selection "sync_state = ?" and args
      // {"READY"} becomes "_id = ? AND (sync_state = ?)" with args {"7", "READY"}.
      if (uri.getPathSegments().size() > 1) {
        // bind the row id from the path as the first argument
        final String[] idArgs;
        if (selectionArgs != null) {
          idArgs = new String[selectionArgs.length + 1];
          idArgs[0] = uri.getPathSegments().get(1);
          System.arraycopy(selectionArgs, 0, idArgs, 1, selectionArgs.length);
        } else {
          idArgs = new String[] { uri.getPathSegments().get(1) };
        }
        // The caller's selection is wrapped in parentheses, so an OR inside it cannot widen the id
        // filter.
        count = database.update(tableName, values, BaseColumns._ID + " = ?"
                                                    + (!TextUtils.isEmpty(selection) ? " AND ("
                                                                                       + selection
                                                                                       + ')'
                                                                                       : ""),
                                 idArgs);
      } else {
        // Without an id the selection applies as given. A null selection updates every row.
        count = database.update(tableName, values, selection, selectionArgs);
      }
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }

    // Notifies on the URI exactly as passed, with or without the id, even when no row changed.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }
}
