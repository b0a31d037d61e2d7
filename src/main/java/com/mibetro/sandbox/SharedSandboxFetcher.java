/*
 * Fetches the family's shared sandbox with a GET to family_api_url, followed by the family id and
 * "/share/sandbox/". It then sends the response bundle to the handler as message 0.
 */
package com.mibetro.sandbox;

import android.os.Bundle;
import android.os.Handler;

import com.mibetro.sandbox.cache.HttpMethod;
import com.mibetro.sandbox.service.MibetroApi;

import java.net.MalformedURLException;
import java.net.URL;

final class SharedSandboxFetcher
  implements Runnable
{
  private Mibetro mibetro;
  private final Handler handler;
  private final int messageWhat = 0;

  SharedSandboxFetcher(Mibetro mibetro, Handler handler)
  {
    this.mibetro = mibetro;
    this.handler = handler;
  }

  @Override
  public final void run()
  {
    // Because response starts as an empty Bundle, a malformed URL still sends message 0, just with
    // no data, so the receiver must handle missing keys.
    Bundle response = new Bundle();
    String url = this.mibetro.getString(R.string.family_api_url) + this.mibetro.getFamilyId() + "/share/sandbox/";
    try
    {
      response = MibetroApi.sendApiRequest(Mibetro.appContext, new URL(url), HttpMethod.GET, "");
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
    }
    Mibetro.sendMessage(this.handler, this.messageWhat, response);
  }
}
