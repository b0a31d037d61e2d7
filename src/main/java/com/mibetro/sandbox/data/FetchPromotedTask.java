/*
 * Fetches the family's single promoted app on a worker thread, then appends it to the owner's
 * entries on the main thread and signals a data change. The request URL is the family API base,
 * then the family id, then a fixed promoted-store path. A successful response is parsed into an
 * AppInfo, marked sponsored, and indexed by app id in entriesById. Failures are logged or printed
 * and leave promoted null.
 */
package com.mibetro.sandbox.data;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;
import com.mibetro.sandbox.cache.HttpMethod;
import com.mibetro.sandbox.service.MibetroApi;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class FetchPromotedTask
    extends AsyncTask {
  private SandboxDataManager owner;
  private AppInfo     promoted = null;

  FetchPromotedTask(SandboxDataManager owner) {
    super();
    this.owner = owner;
  }

  /**
   * Runs on the worker thread and writes the owner's lastRequestUrl and entriesById directly. It
   * always returns null, so onPostExecute decides by the promoted field alone.
   */
  private Void fetchPromoted() {
    final String familyId = owner.mibetro.getFamilyId();
    final JSONObject account = new JSONObject();

    try {
      account.put("family_id", familyId);

      // The family id goes straight after the configured base string, so that string supplies any
      // separator before the id.
      final String  urlString =
          new StringBuilder(owner.context.getString(R.string.family_api_url))
                  .append(familyId).append("/promoted/store/")
                  .append("0").append("/")
                  .toString();

      System.out.println(urlString);

      owner.lastRequestUrl  = urlString;
      final URL  url  = new URL(urlString);

      final Bundle results = MibetroApi.sendApiRequest(Mibetro.appContext, url,
                                                     HttpMethod.GET, "");

      Log.d("AppStream", "FINISHED GRABBING PROMOTED APP");
      final Boolean error        = results.getBoolean("error");
      final String  responseText = results.getString("result");

      if (!error) {
        try {
          // A response that is not a JSON object throws ClassCastException. That is caught and
          // printed, leaving promoted null.
          JSONObject json =
            (JSONObject) new JSONTokener(responseText).nextValue();
          promoted = new AppInfo(json.toString());
          promoted.sponsored = true;
          owner.entriesById.put(promoted.appId, promoted);
        } catch (ClassCastException e) {
          e.printStackTrace();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        Log.d("AppStream", "ERROR GRABBING RECOMMENDED APP. Request: " + owner.lastRequestUrl
                         + " Response: " + responseText);
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  protected Object doInBackground(Object... arg0) {
    return fetchPromoted();
  }

  @Override
  protected void onPostExecute(Object arg0) {
    // Without a promoted app an empty AppInfo is added in its place. promotedLoaded becomes true
    // either way, so a failure is not retried and the next refresh moves on to recommended pages.
    if ((owner.entries != null) && promoted != null) {
      // promotedEntry is set in both branches. The change message is sent only when a real
      // promoted app arrived.
      owner.promotedEntry = promoted;
      owner.entries.add(promoted);
      owner.dataHandler.sendEmptyMessage(DataHandler.DATA_MODEL_CHANGED);
    } else if ((owner.entries != null)) {
      owner.promotedEntry = new AppInfo();
      owner.entries.add(owner.promotedEntry);
    }
    owner.promotedLoaded   = true;
    owner.promotedInFlight = false;
  }

}
