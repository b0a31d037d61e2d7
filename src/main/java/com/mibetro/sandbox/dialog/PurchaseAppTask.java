/*
 * Tells the family API, from a background thread, that this family bought an app. The first param
 * goes into the path of a PUT request sent with an empty body.
 */
package com.mibetro.sandbox.dialog;

import android.os.AsyncTask;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;
import com.mibetro.sandbox.cache.HttpMethod;
import com.mibetro.sandbox.service.MibetroApi;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>
 * Notify the Mibetro API that this family has purchased an app
 * </p> 
 * 
 *
 */
final class PurchaseAppTask extends AsyncTask {

    private DiscoverAppsStreamDialog	dialog;
    
    PurchaseAppTask(DiscoverAppsStreamDialog dialog) {
        this.dialog = dialog;
    }

        private Void sendPurchaseRequest(String...params) {

            // Any exception, such as one from an empty params array, is printed and swallowed, and
            // the task returns null either way, so callers get no error signal.
            try {
                    String familyId = this.dialog.app.getFamilyId();
                    // For example, with family id "f1" and param "app9", the text
                    // "f1/purchase/app9/" is appended to the family_api_url string.
                    String apiUrl = new StringBuilder(this.dialog.context.getString(R.string.family_api_url))
                                    .append(familyId).append("/purchase/").append(params[0]).append("/").toString();
                    
                    try {
                                    MibetroApi.sendApiRequest(Mibetro.appContext, new URL(apiUrl), HttpMethod.PUT, "");
                    } catch (MalformedURLException murle) {
                            murle.printStackTrace();
                    }
                    
            } catch (Exception e) {
                    e.printStackTrace();
            }
            return null;
        }
    
        /**
         * Send the purchase notification in the background
         */
        @Override
        protected final Object doInBackground(Object...params) {
            return this.sendPurchaseRequest((String[])params);
        }
}
