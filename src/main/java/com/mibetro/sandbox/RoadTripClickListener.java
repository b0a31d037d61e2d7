/*
 * When clicked, records a Feature-GoodForRoadTrip event under the Application Info category with
 * the app's analytics tracker.
 */
package com.mibetro.sandbox;

import android.view.View;

final class RoadTripClickListener implements View.OnClickListener {

    private ApplicationInfo activity;

    RoadTripClickListener(ApplicationInfo activity) {
	this.activity = activity;
    }

    public final void onClick(View view) {
	activity.mibetro.analyticsTracker.trackEvent("Application Info",
						    "Feature-GoodForRoadTrip",
						    "",
						    1);
    }
}
