/*
 * Holds the recommended-app list and drives its loading. refresh starts the promoted-app fetch
 * first, and once that has finished, each call fetches one recommended page. The in-flight flags
 * stop refresh from starting a second fetch of a kind while one runs. The fetch tasks write these
 * package-visible fields directly and report through dataHandler, which forwards message code 22
 * to the caller's handler.
 */
package com.mibetro.sandbox.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.mibetro.sandbox.Mibetro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class SandboxDataManager {

  Handler       dataHandler;
  Handler       callbackHandler;
  AppInfo     promotedEntry;
  List          entries;
  HashMap       entriesById;
  boolean       promotedLoaded;
  boolean       promotedInFlight;
  boolean       recommendedInFlight;
  Context       context;
  Mibetro        mibetro;
  String        lastRequestUrl;
  int           pageNumber;
  private boolean pendingRefresh;
  Set familyRoomApps;

  int           notifyWhat;
  private SharedPreferences       prefs;
  private SharedPreferences.Editor prefsEditor;

  public SandboxDataManager(Mibetro mibetro, Context context,
                            Handler callback) {
    callbackHandler = callback;
    notifyWhat      = 22;

    pageNumber           = 0;
    this.mibetro          = mibetro;
    this.context         = context;
    entries              = new ArrayList();  // not copy on write
    entriesById          = new HashMap<String, AppInfo>();
    recommendedInFlight = false;
    promotedLoaded      = false;
    promotedInFlight    = false;
    pendingRefresh      = false;
    promotedEntry       = null;
    dataHandler = new DataHandler(this);

    prefs = this.context.getSharedPreferences(
        "MIBETRO_PREFS", Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();
  }

  /**
   * Call on the main thread, as AsyncTask.execute requires. A call while the matching fetch is
   * running does nothing.
   */
  public void refresh() {
    if (promotedLoaded) {
      if (!recommendedInFlight) {
        recommendedInFlight = true;
        new FetchRecommendedTask(this).execute();
      }
    } else if (!promotedInFlight) {
      promotedInFlight = true;
      new FetchPromotedTask(this).execute();
    }
  }

  /**
   * Returns the live list that the fetch tasks append to, not a snapshot.
   */
  public List getRecommendedApps() {
    return entries;
  }
}
