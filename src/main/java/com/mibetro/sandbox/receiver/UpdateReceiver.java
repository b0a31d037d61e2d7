/*
 * Turns package-added and package-removed broadcasts into analytics events, counted as +1 or -1
 * under one category and action and labelled with the package name. It reuses the tracker held by
 * the running Mibetro instance, or starts a fresh tracker when there is none, and then dispatches
 * the queued events.
 */
package com.mibetro.sandbox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mibetro.sandbox.Mibetro;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The package broadcast carries a package: URI, so its scheme-specific part is the bare
		// package name.
		String changedPackageName = intent.getData().getSchemeSpecificPart();
		try {
			GoogleAnalyticsTracker tracker = null;
			// When Mibetro.getInstance() is null, a standalone tracker is started and logs a page
			// view before the event.
			if (Mibetro.getInstance()!=null) {
				tracker = Mibetro.getInstance().analyticsTracker;
			}
			else {
				tracker = GoogleAnalyticsTracker.getInstance();
		 		tracker.start("UA-00000000-0", context);
		 		tracker.trackPageView("/Application Loaded");
			}
			
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				tracker.trackEvent("Metrics", "Device Apps: InstalledVsRemoved", changedPackageName, 1);
				Log.d("UpdateReceiver", "APP ADDED: " + changedPackageName);
			}
			else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				tracker.trackEvent("Metrics", "Device Apps: InstalledVsRemoved", changedPackageName, -1);
				Log.d("UpdateReceiver", "APP REMOVED: " + changedPackageName);
			}
			
			// Sends the queued events at once; any exception in this block ends onReceive with no
			// further effect.
			tracker.dispatch();
			
		} catch (Exception ex) {
		}
	}
}
