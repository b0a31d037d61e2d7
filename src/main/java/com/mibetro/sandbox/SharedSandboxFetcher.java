package com.mibetro.sandbox;

import android.os.Bundle;
import android.os.Handler;

import com.mibetro.sandbox.cache.HttpMethod;
import com.mibetro.sandbox.service.MibetroApi;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches the family's shared sandbox and passes the result to the handler as message 0.
 */
final class SharedSandboxFetcher
  implements Runnable
{
  private Mibetro mibetro;
  private final Handler handler;
  private final int messageWhat = 0;

  SharedSandboxFetcher(Mibetro paramMibetro, Handler paramHandler)
  {
    this.mibetro = paramMibetro;
    this.handler = paramHandler;
  }

  @Override
  public final void run()
  {
    Bundle localBundle = new Bundle();
    String str = this.mibetro.getString(R.string.family_api_url) + this.mibetro.getFamilyId() + "/share/sandbox/";
    try
    {
      localBundle = MibetroApi.sendApiRequest(Mibetro.appContext, new URL(str), HttpMethod.GET, "");
    }
    catch (MalformedURLException localMalformedURLException)
    {
      localMalformedURLException.printStackTrace();
    }
    // Sent even when the URL is malformed; the handler then gets an empty Bundle and must cope
    // with it.
    Mibetro.sendMessage(this.handler, this.messageWhat, localBundle);
  }
}
