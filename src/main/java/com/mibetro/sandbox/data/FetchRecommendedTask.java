/*
 * Fetches the next page of recommended apps on a worker thread, then appends them to the owner's
 * entries on the main thread and signals a data change. Each request asks for page
 * owner.pageNumber with a fixed size of 7. A parsed page advances pageNumber, so repeated
 * refreshes walk forward through the pages. The response is a JSON object whose values carry an
 * order field, and entries are re-sequenced by that field before they are appended and indexed by
 * app id. recommendedInFlight is cleared when the task ends, so the next refresh can start another
 * fetch.
 */
package com.mibetro.sandbox.data;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;
import com.mibetro.sandbox.cache.AppStore;
import com.mibetro.sandbox.cache.HttpMethod;
import com.mibetro.sandbox.service.MibetroApi;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class FetchRecommendedTask extends AsyncTask {
    private SandboxDataManager owner;
    private List parsedApps;

    FetchRecommendedTask(SandboxDataManager owner) {
        super();
        this.owner = owner;
    }

    /**
     * Loads familyRoomApps once, on first use, from the worker thread.
     */
    private Void fetchRecommended() {
        if (this.owner.familyRoomApps == null) {
            this.owner.familyRoomApps = AppStore.getActiveApps(this.owner.context,
                    "family_room");
        }
        final String familyId = this.owner.mibetro.getFamilyId();
        final JSONObject account = new JSONObject();

        try {
            account.put("family_id", familyId);
            // Example: with pageNumber 2, the text after the base is the family id followed by
            // "/recommendation/page/2/size/7/store/0/".
            final String urlString = new StringBuilder(owner.context.getString(R.string.family_api_url))
                    .append(familyId).append("/recommendation/page/")
                    .append(Integer.toString(owner.pageNumber)).append("/size/")
                    .append("7").append("/store/").append("0").append("/").toString();

            System.out.println(urlString);

            owner.lastRequestUrl = urlString;
            final URL url = new URL(urlString);

            final Bundle results = MibetroApi.sendApiRequest(Mibetro.appContext, url, HttpMethod.GET, "");

            Log.d("AppStream", "FINISHED GRABBING RECOMMENDED APPS");
            final Boolean error = results.getBoolean("error");
            final String responseText = results.getString("result");

            if (!error) {
                parseRecommended(responseText);
            } else {
                Log.d("AppStream", "ERROR GRABBING RECOMMENDED APP. Request: " + this.owner.lastRequestUrl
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

    /**
     * Object keys are used only to reach each value, and values are placed by their integer order
     * field. With duplicate orders, the last one read wins. A gap is logged and skipped, so orders
     * {0, 1, 3} yield three apps and log slot 2 as missing.
     */
    private void parseRecommended(final String responseText)
            throws JSONException, PackageManager.NameNotFoundException {
        final JSONObject json = new JSONObject(responseText);
        final Iterator<String> names = json.keys();
        int maxOrder = -1;

        this.parsedApps = new ArrayList();
        final Map orderedApps = new HashMap();
        while (names.hasNext()) {
            String name = names.next();
            try {
                final JSONObject o = json.getJSONObject(name);
                // Reparses the value's text only to read order. A value that lacks order or fails
                // to parse is printed and skipped.
                final JSONObject j = (JSONObject) new JSONTokener(o.toString()).nextValue();
                final int order = j.getInt("order");
                if (maxOrder < order) {
                    maxOrder = order;
                }
                AppInfo entry = new AppInfo(o.toString());
                orderedApps.put(order, entry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Orders below 0 are never read. An empty object leaves maxOrder at -1, so nothing is
        // added.
        for (int i = 0; i <= maxOrder; i++) {
            AppInfo entry = (AppInfo) orderedApps.get(i);
            if (entry != null) {
                parsedApps.add(entry);
                this.owner.entriesById.put(entry.appId, entry);
            } else {
                Log.d("AppStream", "ERROR: MISSING ORDERED ENTRY. Max Order: " + maxOrder + " i: " + i);
                Log.d("AppStream", "RESPONSE: " + this.owner.lastRequestUrl);
                Log.d("AppStream", "RESPONSE: " + responseText);
            }
        }

        // The page advances even when slots were missing. When the request failed or the body was
        // not a JSON object, this line is not reached, so the same page is requested again.
        this.owner.pageNumber = this.owner.pageNumber + 1;
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        return fetchRecommended();
    }

    @Override
    protected void onPostExecute(Object arg0) {
        // parsedApps is null or empty when the request or the parse failed, so nothing is appended
        // and no message is sent.
        if ((this.owner.entries != null) && this.parsedApps != null && this.parsedApps.size() > 0) {
            this.owner.entries.addAll(this.parsedApps);
            this.owner.dataHandler.sendEmptyMessage(DataHandler.DATA_MODEL_CHANGED);
        }
        this.owner.recommendedInFlight = false;
    }
}
