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

/**
 * Applies room changes locally, tells the handler, then posts them to the server.
 */
final class RemoteRoomSyncer
  implements Runnable
{
  private Mibetro mibetro;
  private final ArrayList includedPackages;
  private final ArrayList excludedPackages;
  private final Handler handler;
  private final int messageWhat = 4;

  RemoteRoomSyncer(Mibetro paramMibetro, ArrayList paramArrayList1, ArrayList paramArrayList2, Handler paramHandler)
  {
    this.mibetro = paramMibetro;
    this.includedPackages = paramArrayList1;
    this.excludedPackages = paramArrayList2;
    this.handler = paramHandler;
  }

  @Override
  public final void run()
  {
    // The local store is touched only for non-empty lists.
    if ((this.includedPackages != null) && (this.includedPackages.size() > 0))
      com.mibetro.sandbox.cache.AppStore.setAppsActive(Mibetro.appContext, "family_room", this.includedPackages);
    if ((this.excludedPackages != null) && (this.excludedPackages.size() > 0))
    {
      Iterator localIterator = this.excludedPackages.iterator();
      while (localIterator.hasNext())
        com.mibetro.sandbox.cache.AppStore.removeAppState(Mibetro.appContext, "family_room", (String)localIterator.next());
    }
    // Message 4 goes out before the network call, so the handler sees the local state without
    // waiting on the server.
    Mibetro.sendMessage(this.handler, this.messageWhat, new Bundle());
    String str = this.mibetro.getString(R.string.family_api_url) + this.mibetro.prefs.getString(this.mibetro.getString(R.string.family_id_key), "") + "/room/";
    JSONObject localJSONObject1 = new JSONObject();
    JSONArray localJSONArray1 = new JSONArray();
    JSONArray localJSONArray2 = new JSONArray();
    try
    {
      // A null list leaves its key out of the body, but a non-null empty list is still sent as an
      // empty array.
      if (this.includedPackages != null)
      {
        Iterator localIterator2 = this.includedPackages.iterator();
        while (localIterator2.hasNext())
        {
          JSONObject localJSONObject3 = new JSONObject();
          localJSONObject3.put("package_name", (String)localIterator2.next());
          localJSONArray1.put(localJSONObject3);
        }
        localJSONObject1.put("include", localJSONArray1);
      }
      if (this.excludedPackages != null)
      {
        Iterator localIterator1 = this.excludedPackages.iterator();
        while (localIterator1.hasNext())
        {
          JSONObject localJSONObject2 = new JSONObject();
          localJSONObject2.put("package_name", (String)localIterator1.next());
          localJSONArray2.put(localJSONObject2);
        }
        localJSONObject1.put("exclude", localJSONArray2);
      }
      // The server response is not checked; local state stays changed whatever it returns.
      MibetroApi.sendApiRequest(Mibetro.appContext, new URL(str), HttpMethod.POST, localJSONObject1.toString());
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    catch (MalformedURLException localMalformedURLException)
    {
      localMalformedURLException.printStackTrace();
    }
  }
}
