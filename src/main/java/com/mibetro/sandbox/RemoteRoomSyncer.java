/*
 * Applies include and exclude lists for the family room locally, signals message 4, then pushes
 * the same lists to the server. Included packages are marked active in AppStore in one call, and
 * excluded ones have their stored state removed one at a time. Message 4 goes out before the
 * network request, so the UI can refresh from local data without waiting. The POST body holds
 * "include" and "exclude" arrays of {"package_name": ...} objects.
 */
package com.mibetro.sandbox;

import android.os.Bundle;
import android.os.Handler;

import com.mibetro.sandbox.cache.HttpMethod;
import com.mibetro.sandbox.service.MibetroApi;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RemoteRoomSyncer
  implements Runnable
{
  private Mibetro mibetro;
  private final ArrayList includedPackages;
  private final ArrayList excludedPackages;
  private final Handler handler;
  private final int messageWhat = 4;

  RemoteRoomSyncer(Mibetro mibetro, ArrayList includedPackages, ArrayList excludedPackages, Handler handler)
  {
    this.mibetro = mibetro;
    this.includedPackages = includedPackages;
    this.excludedPackages = excludedPackages;
    this.handler = handler;
  }

  @Override
  public final void run()
  {
    // A null or empty list skips the local update; only a null list is also left out of the JSON
    // body below.
    if ((this.includedPackages != null) && (this.includedPackages.size() > 0))
      com.mibetro.sandbox.cache.AppStore.setAppsActive(Mibetro.appContext, "family_room", this.includedPackages);
    if ((this.excludedPackages != null) && (this.excludedPackages.size() > 0))
    {
      Iterator iterator = this.excludedPackages.iterator();
      while (iterator.hasNext())
        com.mibetro.sandbox.cache.AppStore.removeAppState(Mibetro.appContext, "family_room", (String)iterator.next());
    }
    Mibetro.sendMessage(this.handler, this.messageWhat, new Bundle());
    // The endpoint is built the same way as for single-app removal: family_api_url, then the
    // stored family id, then "/room/".
    String url = this.mibetro.getString(R.string.family_api_url) + this.mibetro.prefs.getString(this.mibetro.getString(R.string.family_id_key), "") + "/room/";
    JSONObject body = new JSONObject();
    JSONArray included = new JSONArray();
    JSONArray excluded = new JSONArray();
    try
    {
      // A null list leaves its key out of the body. An empty list sends an empty array, so
      // included ["a.b"] with excluded empty gives
      // {"include":[{"package_name":"a.b"}],"exclude":[]}.
      if (this.includedPackages != null)
      {
        Iterator includedIterator = this.includedPackages.iterator();
        while (includedIterator.hasNext())
        {
          JSONObject packageEntry = new JSONObject();
          // Each element is cast to String, so the lists must hold package names; any other
          // element type throws ClassCastException.
          packageEntry.put("package_name", (String)includedIterator.next());
          included.put(packageEntry);
        }
        body.put("include", included);
      }
      if (this.excludedPackages != null)
      {
        Iterator excludedIterator = this.excludedPackages.iterator();
        while (excludedIterator.hasNext())
        {
          JSONObject packageEntry = new JSONObject();
          packageEntry.put("package_name", (String)excludedIterator.next());
          excluded.put(packageEntry);
        }
        body.put("exclude", excluded);
      }
      // The response Bundle is not read, so a server error is not reported from here.
      MibetroApi.sendApiRequest(Mibetro.appContext, new URL(url), HttpMethod.POST, body.toString());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
    }
  }
}
