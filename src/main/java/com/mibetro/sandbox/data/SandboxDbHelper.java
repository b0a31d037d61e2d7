/*
 * Creates and upgrades the on-disk schema behind the content provider: five tables, each keyed by
 * an integer _id and each with a sync_state defaulting to READY's name. onCreate drops and
 * recreates every table. onUpgrade only adds the block-event table when moving from version 1 to
 * 2. createBlockEventTable is shared by both paths, so a fresh install and an upgraded one get the
 * same table.
 */
package com.mibetro.sandbox.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * Schema for mibetro_data.db. Column defaults store enum names as text, so renaming a RecordState,
 * SyncState or AppStatus constant changes what new rows hold.
 */
class SandboxDbHelper
extends SQLiteOpenHelper
{
  /**
   * onUpgrade acts only on the step from 1 to this value. Any other pair of versions changes no
   * tables.
   */
  private static final int    VERSION = 2;
  private static final String TAG = SandboxDbHelper.class.getSimpleName();

  static final String   TABLE_APP_USAGE  = "app_usage";
  static final String   TABLE_APP_INFO   = "app_info";
  static final String   TABLE_MIBETRO_APP_INFO   = "mibetro_app_info";
  static final String   TABLE_SANDBOX_INFO = "sandbox_info";
  /**
   * The table this names is sandbox_block_event, not sandbox_block_info.
   */
  static final String   TABLE_SANDBOX_BLOCK_INFO  = "sandbox_block_event";

  static final String   DATABASE_NAME    = "mibetro_data.db";

  SandboxDbHelper(Context context) {
    super(context, DATABASE_NAME, null, VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    // first drop all tables
    database.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_USAGE);
    database.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_INFO);
    database.execSQL("DROP TABLE IF EXISTS " + TABLE_MIBETRO_APP_INFO);
    database.execSQL("DROP TABLE IF EXISTS " + TABLE_SANDBOX_INFO);
    database.execSQL("DROP TABLE IF EXISTS " + TABLE_SANDBOX_BLOCK_INFO);

    // create tables
    String createCMD = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_USAGE
        + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
        + "device_id" + " TEXT,"
        + "family_id" + " TEXT,"
        + "member_id" + " TEXT,"
        + "app_packagename" + " TEXT,"
        + "start_time" + " TEXT,"
        + "update_time" + " TEXT,"
        + "record_state"
        + " TEXT DEFAULT "
        + RecordState.INIT.toString() + ","
        + "sync_state"
        + " TEXT DEFAULT "
        + SyncState.READY.toString() + ");";
    database.execSQL(createCMD);

    // app_packagename is UNIQUE, so a second insert of the same package through the provider fails
    // and returns Uri.EMPTY.
    createCMD = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_INFO
        + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
        + "app_packagename"
        + " TEXT UNIQUE,"
        + "app_name" + " TEXT,"
        + "sync_state"
        + " TEXT DEFAULT "
        + SyncState.READY.toString() + ");";
    database.execSQL(createCMD);


    // Both app_id and app_packagename are unique, so a row that clashes on either one is rejected.
    createCMD = "CREATE TABLE IF NOT EXISTS " + TABLE_MIBETRO_APP_INFO
        + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
        + "app_id"
        + " TEXT UNIQUE,"
        + "app_packagename"
        + " TEXT UNIQUE,"
        + "json_info" + " TEXT,"
        + "sync_state"
        + " TEXT DEFAULT "
        + SyncState.READY.toString() + ");";
    database.execSQL(createCMD);

    // New rows default app_state to ACTIVE's name and sync_state to READY's.
    createCMD = "CREATE TABLE IF NOT EXISTS " + TABLE_SANDBOX_INFO
        + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
        + "member_id" + " TEXT,"
        + "app_packagename" + " TEXT,"
        + "app_state"
        + " TEXT DEFAULT "
        + AppStatus.ACTIVE.toString() + ","
        + "sync_state"
        + " TEXT DEFAULT "
        + SyncState.READY.toString() + ");";
    database.execSQL(createCMD);
    createBlockEventTable(database);
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + "!");
    // Example: moving from 1 to 2 creates sandbox_block_event and keeps all existing tables and
    // rows. IF NOT EXISTS makes a repeat harmless.
    if (oldVersion == 1 && newVersion == VERSION) {
      createBlockEventTable(database);
    }
  }

  /**
   * Each block event row holds member, package and event time as text, with sync_state defaulting
   * to READY's name.
   */
  private static void createBlockEventTable(SQLiteDatabase database) {
    String createCMD = "CREATE TABLE IF NOT EXISTS " + TABLE_SANDBOX_BLOCK_INFO
        + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
        + "member_id" + " TEXT,"
        + "app_packagename" + " TEXT,"
        + "event_time" + " TEXT,"
        + "sync_state"
        + " TEXT DEFAULT "
        + SyncState.READY.toString() + ");";
      database.execSQL(createCMD);
  }
}
