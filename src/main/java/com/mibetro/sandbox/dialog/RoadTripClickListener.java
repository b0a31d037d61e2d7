/*
 * Listener for the good-for-road-trip feature item of DiscoverAppsStreamDialog; every click sends
 * one event, value 1 and empty label, through the dialog's app tracker.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

final class RoadTripClickListener implements View.OnClickListener
{
    private DiscoverAppsStreamDialog dialog;
	
	RoadTripClickListener(DiscoverAppsStreamDialog dialog)
	{
	    this.dialog = dialog;
	}
	
	public final void onClick(View v)
	{
	    // Only logs the road-trip feature tap; nothing else in the dialog changes.
	    this.dialog.app.analyticsTracker.trackEvent("Application Info", "Feature-GoodForRoadTrip", "", 1);
	}
}
