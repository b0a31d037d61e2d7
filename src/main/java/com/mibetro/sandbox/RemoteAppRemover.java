/*
 * Removes one package from the family room, both locally and on the server, from a worker thread.
 * The package is first marked blocked in AppStore. Then {"exclude":[{"package_name":...}]} is
 * POSTed to the room endpoint, and the handler's thread shows a toast based on the response's
 * error flag. Message 0 is sent at the end whether the request succeeded or hit a JSON or URL
 * error.
 */
package com.mibetro.sandbox;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.mibetro.sandbox.cache.HttpMethod;
import com.mibetro.sandbox.service.MibetroApi;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RemoteAppRemover
  implements Runnable
{
  private Mibetro mibetro;
  private final Handler handler;
  private final String packageName;
  private final int messageWhat = 0;

  RemoteAppRemover(Mibetro mibetro, String packageName, Handler handler)
  {
    this.mibetro = mibetro;
    this.packageName = packageName;
    this.handler = handler;
  }

  @Override
  public final void run()
  {
    com.mibetro.sandbox.cache.AppStore.blockApp(Mibetro.appContext, "family_room", this.packageName);
    // With family id "abc" the URL is family_api_url followed by "abc/room/"; with no stored id it
    // is family_api_url followed by "/room/".
    String url = this.mibetro.getString(R.string.family_api_url) + this.mibetro.prefs.getString(this.mibetro.getString(R.string.family_id_key), "") + "/room/";
    JSONObject body = new JSONObject();
    JSONArray excluded = new JSONArray();
    JSONObject packageEntry = new JSONObject();
    try
    {
      packageEntry.put("package_name", this.packageName);
      excluded.put(packageEntry);
      body.put("exclude", excluded);
      Bundle response = MibetroApi.sendApiRequest(Mibetro.appContext, new URL(url), HttpMethod.POST, body.toString());
      // The toasts go through handler.post because this code runs off the main thread and a Toast
      // needs a looper thread.
      if (response.getBoolean("error"))
        this.handler.post(() -> Toast.makeText(Mibetro.appContext, "Error removing application from remote Mibetro sandbox", Toast.LENGTH_LONG).show());
      else
        this.handler.post(() -> Toast.makeText(Mibetro.appContext, "Application: " + this.packageName + " removed from remote Mibetro sandbox", Toast.LENGTH_LONG).show());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
    }
    Mibetro.sendMessage(this.handler, this.messageWhat, new Bundle());
  }
}
