/*
 * Fetches recommendation entries for the dialog's current app on a background thread and shows
 * them in the similar-apps gallery. doInBackground calls the API with a URL built from the app's
 * slug, and each value in the returned JSON object that is itself an object is parsed into an
 * AppInfo. onPostExecute releases the old adapter, copies the list into the dialog and attaches a
 * fresh AppGalleryAdapter. It then sends message 0 so the handler can centre the gallery and
 * reveal the footer.
 */
package com.mibetro.sandbox.dialog;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;
import com.mibetro.sandbox.adapter.AppGalleryAdapter;
import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.data.AppInfo;
import com.mibetro.sandbox.cache.HttpMethod;
import com.mibetro.sandbox.service.MibetroApi;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class LoadSimilarAppsTask extends AsyncTask {
    private DiscoverAppsStreamDialog dialog;
    private ArrayList similarApps;

    LoadSimilarAppsTask(DiscoverAppsStreamDialog dialog) {
        this.dialog = dialog;
    }

    private Void fetchSimilarApps() {
        // Reset on every run, so a failed request leaves an empty list, not null, for
        // onPostExecute to copy.
        this.similarApps = new ArrayList();

        JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("app_id", this.dialog.currentApp.appId);

            // The URL is the API base, then the slug, then the fixed path
            // /recommendation/store/0/, so slug abc ends in abc/recommendation/store/0/.
            URL url = new URL(this.dialog.getString(R.string.application_api_url) + this.dialog.currentApp.slug + "/recommendation/store/" + "0" + "/");

            Bundle resultBundle = MibetroApi.sendApiRequest(Mibetro.appContext, url, HttpMethod.GET, "");
            Log.d("DiscoverAppsStreamDialog", "FINISHED CALL TO GRAB SIMILAR APPS");
            Boolean isError = resultBundle.getBoolean("error");
            String list = resultBundle.getString("result");

            // A request error or a missing body leaves the list empty.
            if ((!isError) && (list != null)) {
                JSONObject bulk = new JSONObject(list);

                Iterator keyIterator = bulk.keys();
                while (keyIterator.hasNext()) {
                    String key = (String) keyIterator.next();
                    // Errors are caught per key, so one bad entry is skipped and the rest still
                    // load.
                    try {
                        // Top-level values that are not objects, such as strings or arrays, are
                        // skipped.
                        if ((bulk.get(key) instanceof JSONObject)) {
                            JSONObject entry = bulk.getJSONObject(key);

                            AppEntry result = new AppInfo(entry.toString());
                            this.similarApps.add(result);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }

            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    protected final Object doInBackground(Object... params) {
        return fetchSimilarApps();
    }

    protected final void onPostExecute(Object result) {
        if (this.dialog.gridAdapter != null) {
            this.dialog.gridAdapter.release();
        }

        this.dialog.similarAppList = new ArrayList();
        this.dialog.similarAppList.addAll(this.similarApps);

        this.dialog.gridAdapter = new AppGalleryAdapter(this.dialog.context, this.dialog.similarAppList, this.dialog.app.getCacheStore());
        this.dialog.similarAppsGallery.setAdapter(this.dialog.gridAdapter);
        this.dialog.similarAppsGallery.invalidate();

        this.dialog.handler.sendEmptyMessage(0);
    }
}
