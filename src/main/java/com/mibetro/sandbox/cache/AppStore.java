/*
 * Keeps the provider's app tables in step with what is installed and with each member's per-app
 * state. getInstalledApps and getAppInfoList join stored package rows with PackageManager lookups.
 * getInstalledApps also purges rows for packages that are gone, then appends the built-in sound
 * board. The insert helpers write a row only when none exists yet for the package. The state
 * helpers read and write app_state in the sandbox table, keyed by package and member. Every method
 * is static, holds no fields and works only through the caller's Context.
 */
package com.mibetro.sandbox.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.mibetro.sandbox.R;
import com.mibetro.sandbox.data.AppInfo;
import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.data.AppStatus;
import com.mibetro.sandbox.data.MibetroContentProvider;
import com.mibetro.sandbox.fun.SoundBoardSandbox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over the app tables of MibetroContentProvider; rows are matched by
 * "app_packagename", and per-member rows also by "member_id".
 */
public final class AppStore {
  // PUBLIC ---------------------------------------------------------------------------------- //
  
  public static List getInstalledApps(final Context context) {
    // Results are AppEntry objects, one per stored package that PackageManager still resolves,
    // followed by the sound board entry.
    List items = new ArrayList();
    
    Cursor cursor = context.getContentResolver().query(MibetroContentProvider.APP_INFO_URI, null, null, null, null);
    final PackageManager pm = context.getPackageManager();
    // On an empty cursor moveToFirst leaves it after the last row, so the loop body never runs and
    // only the sound board is returned.
    cursor.moveToFirst();
    while(!cursor.isAfterLast()) {
      String packageName = cursor.getString(cursor.getColumnIndex("app_packagename"));
      ApplicationInfo info;
      try {
        // Throws NameNotFoundException for an uninstalled package, which sends control to the
        // purge branch instead of adding an entry.
        info = pm.getApplicationInfo(packageName, 0);
        
        AppEntry item = new AppEntry();
        
        item.packageName = packageName;
        item.label = pm.getApplicationLabel(info).toString();
        item.icon = info.loadIcon(pm);
        // May be null for a package with no launchable activity; the entry is still added.
        item.intent = pm.getLaunchIntentForPackage(packageName);
        
        items.add(item);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        
        // the app is no longer installed, so drop its rows
        ContentValues values = new ContentValues();
        values.put("app_packagename", packageName);
        String[] args = new String [] { packageName };
        // Removes the package from both the app table and the Mibetro app table.
        context.getContentResolver().delete(MibetroContentProvider.APP_INFO_URI, "app_packagename = ?", args);
        context.getContentResolver().delete(MibetroContentProvider.MIBETRO_APPS_URI, "app_packagename = ?", args);
      }
      
      // Reached on both paths, so a purged row does not stop the walk over the remaining rows.
      cursor.moveToNext();
    }
    
    cursor.close();
    
    // the built-in sound board is always listed
    AppEntry ourEntry = new AppEntry();
    
    ourEntry.icon = context.getResources().getDrawable(R.drawable.present_icon);
    ourEntry.label = "Mibetro Fun";
    // The class name of the sound board activity serves as its package key, the same string
    // setAppsActive activates.
    ourEntry.packageName = "com.mibetro.sandbox.fun.SoundBoardSandbox";
    ourEntry.intent = new Intent(context, SoundBoardSandbox.class);
    
    items.add(ourEntry);
    
    return items;
  }
  
  /**
   * Returns true only when a new row was inserted; an existing row for the package is left
   * unchanged and gives false.
   */
  public static boolean insertAppIfAbsent(final Context context, final String pkg) {
    ContentValues values = new ContentValues();
    PackageManager pm = context.getPackageManager();
    
    try {
      ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
      // ApplicationInfo.name is the manifest's application class name and can be null.
      values.put("app_name", appInfo.name);
    } catch (PackageManager.NameNotFoundException e) {
      // A package that cannot be resolved is still recorded, just without app_name.
      e.printStackTrace();
    }
    values.put("app_packagename", pkg);
    String[] args = new String[] { pkg };
    Cursor cursor = context.getContentResolver().query(MibetroContentProvider.APP_INFO_URI, null, "app_packagename = ?", args, null);
    // Example: two calls with the same package give true and then false, because the second query
    // finds the row the first inserted.
    if (cursor.getCount() == 0) {
      context.getContentResolver().insert(MibetroContentProvider.APP_INFO_URI, values);
      cursor.close();
      return true;
    }
    cursor.close();
    return false;
  }
  
  /**
   * True if at least one package was newly inserted; every package in the set is tried regardless
   * of earlier results.
   */
  public static boolean insertAppsIfAbsent(final Context context, final Set pkgs) {
    boolean modified = false;
    
    Iterator iter = pkgs.iterator();
    while (iter.hasNext()) {
      // Elements must be Strings, or the cast throws ClassCastException.
      String pkg = (String) iter.next();
      boolean status = insertAppIfAbsent(context, pkg);
      
      modified |= status;
    }
    
    return modified;
  }
  
  /**
   * Needs both "package_name" and "id" in the JSON; if either is missing, the JSONException is
   * caught and the method returns false without writing anything.
   */
  public static boolean insertAppInfo(final Context context, final JSONObject appInfo) {
    try {
      String pkg = appInfo.getString("package_name");
      String id = appInfo.getString("id");
      
      String[] args = new String[] { pkg };
      ContentValues values = new ContentValues();
      
      values.put("app_packagename", pkg);
      values.put("app_id", id);
      // The whole object is stored as text; getAppInfo and getAppInfoList later build AppInfo from
      // this column.
      values.put("json_info", appInfo.toString());
      Cursor cursor = context.getContentResolver().query(MibetroContentProvider.MIBETRO_APPS_URI, null, "app_packagename = ?", args, null);
      // Like insertAppIfAbsent, an existing row is not refreshed with the newer JSON.
      if (cursor.getCount() == 0) {
        context.getContentResolver().insert(MibetroContentProvider.MIBETRO_APPS_URI, values);
        cursor.close();
        return true;
      }
      cursor.close();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    
    return false;
  }
  
  /**
   * Three outcomes: exactly one row is parsed into an AppStatus, no row gives UNDEFINED, and
   * several rows give null.
   */
  public static AppStatus getAppState(final Context context, final String memberID, final String packageName) {
    AppStatus status = null;
    String[] args = new String[] { packageName, memberID };
    String[] projection = new String[] { "app_state" };
    Cursor cursor = context.getContentResolver().query(MibetroContentProvider.SANDBOX_INFO_URI, projection, "app_packagename = ? AND member_id = ?", args, null);
    if (cursor.getCount() == 1) {
      cursor.moveToFirst();
      String str = cursor.getString(0);
      // valueOf throws IllegalArgumentException if the stored text is not an AppStatus constant
      // name.
      status = AppStatus.valueOf(str);
      cursor.close();
    } else if (cursor.getCount() == 0) {
      cursor.close();
      status = AppStatus.UNDEFINED;
    } else {
      cursor.close();
    }
    
    return status;
  }
  
  /**
   * Inserts on no match and updates on exactly one match; with several matching rows nothing is
   * written and false is returned. One caller at a time, so two threads activating the same app
   * (an update's PACKAGE_ADDED and a room reload) insert one row, not two.
   */
  public static synchronized boolean setAppActive(final Context context, final String memberID, final String packageName) {
    ContentValues values = new ContentValues();
    
    values.put("app_packagename", packageName);
    values.put("member_id", memberID);
    // The row is stored by enum constant name, which getAppState parses back with valueOf.
    values.put("app_state", AppStatus.ACTIVE.toString());
    
    String[] stmtArgs = new String[] { packageName, memberID };
    
    Cursor cursor = context.getContentResolver().query(MibetroContentProvider.SANDBOX_INFO_URI, null, "app_packagename = ? AND member_id = ?", stmtArgs, null);
    if (cursor.getCount() == 0) {
      context.getContentResolver().insert(MibetroContentProvider.SANDBOX_INFO_URI, values);
      cursor.close();
      return true;
    } else if (cursor.getCount() == 1) {
      // The update rewrites the key columns with the same values, so only app_state actually
      // changes.
      context.getContentResolver().update(MibetroContentProvider.SANDBOX_INFO_URI, values, "app_packagename = ? AND member_id = ?", stmtArgs);
      cursor.close();
      return true;
    } else {
      cursor.close();
      return false;
    }
  }
  
  /**
   * True only when exactly one row was removed; removing zero or several rows returns false,
   * though the rows are still gone.
   */
  public static Boolean deleteAppInfo(final Context context, final String packageName) {
    String[] args = new String [] { packageName };
    int n = context.getContentResolver().delete(MibetroContentProvider.MIBETRO_APPS_URI, "app_packagename = ?", args);
    if (n == 1) {
      return true;
    }
    return false;
  }
  
  /**
   * Only updates an existing row: with no matching row nothing is inserted, zero rows change and
   * false is returned.
   */
  public static boolean blockApp(final Context context, final String memberID, final String packageName) {
    StringBuffer whereStmt = new StringBuffer();
    whereStmt.append("app_packagename");
    whereStmt.append(" = ?");
    whereStmt.append(" AND ");
    whereStmt.append("member_id");
    whereStmt.append(" = ?");
    
    ContentValues values = new ContentValues();
    values.put("app_state", AppStatus.BLOCKED.toString());
    
    String[] whereArgs = new String[] { packageName, memberID };
    try {
      int changed = context.getContentResolver().update(MibetroContentProvider.SANDBOX_INFO_URI, values, whereStmt.toString(), whereArgs);
      if (changed == 1) {
        return true;
      }
    } catch (Exception e) {
      // Any exception from the provider is swallowed, and the method reports false.
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * True if any listed package was inserted or updated; every element must be a String or the cast
   * fails.
   */
  public static boolean setAppsActive(final Context context, final String memberID, final List entries) {
    boolean result = false;
    for (String pkg : (List<String>)entries) {
      boolean status = setAppActive(context, memberID, pkg);
      
      result |= status;
    }
    
    // the built-in sound board is always activated, without affecting the result
    setAppActive(context, memberID, "com.mibetro.sandbox.fun.SoundBoardSandbox");
    
    return result;
  }
  
  public static AppInfo getAppInfo(final Context context, final String pkgName) throws PackageManager.NameNotFoundException {
    String[] args = new String[] { pkgName };
    Cursor cursor = context.getContentResolver().query(MibetroContentProvider.MIBETRO_APPS_URI, null, "app_packagename = ?", args, null);
    // On an empty cursor this has no effect and the count check below returns null; with several
    // rows the first one is used.
    cursor.moveToFirst();
    if (cursor.getCount() > 0) {
      String json = cursor.getString(cursor.getColumnIndex("json_info"));
      cursor.close();
      return new AppInfo(context, json);
    } else {
      cursor.close();
      return null;
    }
  }
  
  /**
   * True only when exactly one row is deleted, the single row setAppActive maintains per package
   * and member.
   */
  public static boolean removeAppState(final Context context, final String memberID, final String packageName) {
    String[] args = new String[] { packageName, memberID };
    int n = context.getContentResolver().delete(MibetroContentProvider.SANDBOX_INFO_URI, "app_packagename = ? AND member_id = ?", args);
    if (n == 1) {
      return true;
    }
    return false;
  }
  
  /**
   * Package names whose state is ACTIVE for this member; the set removes any duplicate rows.
   */
  public static Set getActiveApps(final Context context, final String memberID) {
    Set items = new HashSet();
    
    String[] args = new String[] { AppStatus.ACTIVE.toString(), memberID };
    Cursor cursor = context.getContentResolver().query(MibetroContentProvider.SANDBOX_INFO_URI, null, "app_state = ? AND member_id = ?", args, null);
    // An empty result leaves the cursor after the last row, so an empty set is returned.
    cursor.moveToFirst();
    
    while (!cursor.isAfterLast()) {
      String packageName = cursor.getString(cursor.getColumnIndex("app_packagename"));
      items.add(packageName);
      cursor.moveToNext();
    }
    
    cursor.close();
    
    return items;
  }
  
  /**
   * Returns AppInfo for packages that are still installed; rows for missing packages are
   * skipped and kept.
   */
  public static List getAppInfoList(final Context context) {
    List items = new ArrayList();
    
    Cursor cursor = context.getContentResolver().query(MibetroContentProvider.MIBETRO_APPS_URI, null, null, null, null);
    final PackageManager pm = context.getPackageManager();
    cursor.moveToFirst();
    
    while(!cursor.isAfterLast()) {
      try {
        String pkgName = cursor.getString(cursor.getColumnIndex("app_packagename"));
        String info = cursor.getString(cursor.getColumnIndex("json_info"));
        
        // Serves as the installed check: it throws for a missing package before the AppInfo is
        // added.
        ApplicationInfo appinfo = pm.getApplicationInfo(pkgName, 0);
        AppEntry item = new AppEntry();
        item.packageName = pkgName;
        item.label = pm.getApplicationLabel(appinfo).toString();
        item.icon = appinfo.loadIcon(pm);
        item.intent = pm.getLaunchIntentForPackage(pkgName);
        
        items.add(new AppInfo(context, info));
      } catch (PackageManager.NameNotFoundException e) {
        // the app info is still in the table but the app is not installed
      }
      cursor.moveToNext();
    }
    
    cursor.close();
    
    return items;
  }
  
  /**
   * Removes the package only from the app table; its row in the Mibetro app table stays. True only
   * when exactly one row was deleted.
   */
  public static boolean deleteApp(final Context context, final String pkgName) {
    String[] args = new String[] { pkgName };
    int n = context.getContentResolver().delete(MibetroContentProvider.APP_INFO_URI, "app_packagename = ?", args);
    if (n == 1) {
      return true;
    }
    return false;
  }
}
