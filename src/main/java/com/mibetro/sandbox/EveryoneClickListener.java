/*
 * When clicked, records a Feature-GoodForEveryone event under the Application Info category with
 * the app's analytics tracker.
 */
package com.mibetro.sandbox;

import android.view.View;

final class EveryoneClickListener implements View.OnClickListener {

    private ApplicationInfo activity;

    EveryoneClickListener(ApplicationInfo activity) {
	this.activity = activity;
    }

    public final void onClick(View view) {
	activity.mibetro.analyticsTracker.trackEvent("Application Info",
						    "Feature-GoodForEveryone",
						    "",
						    1);
    }
}
