/*
 * Reports a download event for the given app id to a remote ad-tracking endpoint, keyed by the
 * device id. It records in private preferences that it has done so, and later runs then do
 * nothing.
 */
package com.mibetro.sandbox;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

final class DownloadTracker implements Runnable {

	private Mibetro mibetro;
	private final String appId;

	DownloadTracker(Mibetro mibetro, String appId) {
		this.mibetro = mibetro;
		this.appId = appId;
	}

	public final void run() {
		try {
			SharedPreferences prefs = Mibetro.appContext.getSharedPreferences("gsdnld", Mibetro.MODE_PRIVATE);
			boolean isTracked = prefs.getBoolean("tracked", false);

			/* want to track only once */
			if(!isTracked) {
				TelephonyManager tm = (TelephonyManager) Mibetro.appContext.getSystemService(Mibetro.TELEPHONY_SERVICE);
				// Stripping every non-word character keeps the id usable as a raw query value; a
				// null device id throws here and is caught below.
				String did = tm.getDeviceId().replaceAll("\\W", "");
				String url = String.format("http://ads2.greystripe.com/AdBridgeServer/track.htm?did=%s&appid=%s&action=dl", did, appId);
				HttpGet get = new HttpGet(url);
				HttpClient client = new DefaultHttpClient();
				ResponseHandler<String> handler = new BasicResponseHandler();
				HttpResponse response = client.execute(get);
				// BasicResponseHandler throws on a status of 300 or above, so the tracked flag is
				// written only after a successful response and a failed attempt is tried again on
				// a later run.
				handler.handleResponse(response);
				Editor editor = prefs.edit();
				editor.putBoolean("tracked", true);
				editor.commit();
			}
		}
		catch(Exception e) {
			/* tracking failures are only logged */
			Log.w("Greystripe", "download tracking failed: " + e);
		}
	}

}
