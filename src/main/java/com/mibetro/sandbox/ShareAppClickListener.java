/*
 * On click, logs a share event for the shown package. It then opens a chooser with a plain-text
 * message naming the app and linking to its store page, with a campaign referrer, and to the
 * sandbox's own store page.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

final class ShareAppClickListener implements View.OnClickListener {

    private ApplicationInfo activity;

    ShareAppClickListener(ApplicationInfo activity) {
	this.activity = activity;
    }

    public final void onClick(View view) {
	activity.mibetro.analyticsTracker.trackEvent("Sharing",
						    "Share Application",
						    activity.packageName,
						    1);

	Intent intent = new Intent(Intent.ACTION_SEND);
	intent.setType("text/plain");
	intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this cool new app!");
	// The referrer value is already percent-encoded, so %3D and %26 decode to = and & inside the
	// one referrer parameter.
	String text = "I've been playing " + activity.appData.label + " (https://market.android.com/details?id=" + activity.packageName + "&referrer=utm_source%3D" +
	    "mibetro-sandbox" + "%26utm_campaign%3Dsandbox-share%26utm_medium%3Dapp) " + 
	    "inside of Playnest's Sandbox (https://market.android.com/details?id=" + "com.mibetro.sandbox" + ")";
	intent.putExtra(Intent.EXTRA_TEXT, text);
	activity.startActivity(Intent.createChooser(intent, "Share " + activity.appData.label + " with a friend"));
    }
}
