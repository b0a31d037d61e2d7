/*
 * Static helpers shared by the push receiver, the registrar and the service. They store the push
 * registration id in preferences, launch DeviceRegistrar on a thread, and provide sendApiRequest,
 * through which authenticated server calls pass. sendApiRequest takes the API token from
 * MIBETRO_PREFS or fetches one through Mibetro, and adds it and the app version as extra
 * parameters. When the server answers with error_code -2, it resends once with a freshly fetched
 * token. The version name is looked up once and kept in a static field for the rest of the
 * process.
 */
package com.mibetro.sandbox.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;
import com.mibetro.sandbox.cache.HttpHelper;
import com.mibetro.sandbox.cache.HttpMethod;

import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class provides an API over the Mibetro server platform
 */
public final class MibetroApi {

    /**
     * Filled by the first sendApiRequest that has a token, and reused by later calls.
     */
    private static String cachedVersionName = null;

    /**
     * An API token
     */
    private static String cachedToken = null;

    /**
     * Start an empty background thread
     */
    public static void startBackgroundTask() {
        // Called after unregistration; the thread ends as soon as it starts.
        new Thread(new EmptyTask()).start();
    }

    /**
     * Remove the push registration from the shared preferences
     * 
     * @param context
     *        The application context that the SharedPreferences will be
     *        associated with and can be the Application context
     */
    public static void clearPushRegistration(final Context context) {
        // Uses the same preference file and key that savePushRegistration writes and
        // MibetroService.onCreate reads.
        final SharedPreferences prefs = context.getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(context.getString(R.string.push_registration_key));
        editor.commit();
    }

    /**
     * This procedure saves the registration ID in the shared preferences
     * 
     * @param context
     *        application's context.
     * @param registrationId
     *        Push notification registration ID provided by C2DM
     */
    public static void savePushRegistration(final Context context, final String registrationId) {
        final SharedPreferences prefs = context.getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the id is stored before C2DMReceiver starts the device
        // registration.
        editor.putString(context.getString(R.string.push_registration_key), registrationId);
        editor.commit();
    }

    /**
     * Sends a request with the token and version parameters to the Mibetro API.
     * 
     * @param context
     *        The application context
     * @param requestURL
     *        The URL to request
     * @param httpMethod
     *        The HTTP method to be used for the request
     * @param requestContents
     *        Any additional content to be sent as part of the request (Often
     *        required for POST and PUT)
     * 
     * @return bundle 'error': (Boolean) Whether or not an error occured during
     *         the request 'result': (String) The response obtained from the
     *         request (In case of error, this response will contain information
     *         related to the error encountered during the request), or null if
     *         no token is available
     */
    public static Bundle sendApiRequest(final Context context, final URL requestURL, final HttpMethod httpMethod, final String requestContents) {
        // Stays null when no token is stored or fetched; callers see that as a null return.
        Bundle resultBundle = null;

        final SharedPreferences prefs = context.getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        // The stored token comes first; a fetch is tried only when none is stored.
        String token = prefs.getString(context.getString(R.string.mibetro_api_token_key), null);
        if (token == null) {
            token = Mibetro.fetchApiToken(context);
        }
        if (token != null) { // Make sure the token exists
        	if (cachedVersionName == null){
        		try {
					cachedVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// If the package manager cannot find this app, the version is sent as 0.0.
					cachedVersionName = "0.0";
				}
        	}
        	
            // Token and version are passed to HttpHelper as parameters, separately from
            // requestContents.
            ArrayList<NameValuePair> additionalParams = new ArrayList<NameValuePair>();
            additionalParams.add(new BasicNameValuePair("token", token));
            additionalParams.add(new BasicNameValuePair("version", cachedVersionName));

            resultBundle = HttpHelper.sendRequestWithParams(requestURL, httpMethod, additionalParams, requestContents);
            final Boolean error = resultBundle.getBoolean("error");
            final String result = resultBundle.getString("result");
            if (error) {
                JSONObject resultObject;
                try {
                    // Example: an error result of {"error_code": -2} leads to one new token and a
                    // second request, whose bundle is returned whatever its outcome. Any other
                    // code, a null fetched token, or a result that is not JSON or lacks error_code
                    // returns the first error bundle.
                    resultObject = new JSONObject(result);
                    if (resultObject.getInt("error_code") == -2) {
                        // Fetch the token and retry
                        token = Mibetro.fetchApiToken(context);
                        if (token != null) {
                            additionalParams = new ArrayList<NameValuePair>();
                            additionalParams.add(new BasicNameValuePair("token", token));
                            additionalParams.add(new BasicNameValuePair("version", cachedVersionName));
                            resultBundle = HttpHelper.sendRequestWithParams(requestURL, httpMethod, additionalParams, requestContents);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultBundle;
    }

    public static void registerDevice(final Context context, final String pushId) {
        // Returns at once; DeviceRegistrar makes the network call on the new thread and broadcasts
        // UPDATE_UI when done.
        new Thread(new DeviceRegistrar(context, pushId)).start();
    }
}
