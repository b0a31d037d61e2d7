/*
 * On click, logs the same Share Application event as the app share, labelled with the shown
 * package. It then offers a plain-text invitation to the sandbox's store page through a chooser.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

final class ShareSandboxClickListener implements View.OnClickListener {

    private ApplicationInfo activity;

    ShareSandboxClickListener(ApplicationInfo activity) {
	this.activity = activity;
    }

    public final void onClick(View view) {
	activity.mibetro.analyticsTracker.trackEvent("Sharing",
						    "Share Application",
						    activity.packageName,
						    1);

	Intent intent = new Intent(Intent.ACTION_SEND);
	intent.setType("text/plain");
	intent.putExtra(Intent.EXTRA_SUBJECT, "Make your phone or tablet kid safe & fun with one-tap");
	// The referrer is percent-encoded so its = and & stay inside the referrer parameter and do not
	// split the store URL's query.
	String text = "Check out the Playnest Sandbox! https://market.android.com/details?id=" + "com.mibetro.sandbox" + "&referrer=utm_source%3D" +
	    "mibetro-sandbox" + "%26utm_campaign%3Dsandbox-share%26utm_medium%3Dapp";
	intent.putExtra(Intent.EXTRA_TEXT, text);
	activity.startActivity(Intent.createChooser(intent, "Share the Playnest Sandbox with the world!"));
    }
}
