package com.mibetro.sandbox.dialog;

import android.view.View;

final class DroolClickListener implements View.OnClickListener
{
    private DiscoverAppsStreamDialog dialog;
	
	DroolClickListener(DiscoverAppsStreamDialog dialog)
	{
	    this.dialog = dialog;
	}
	
	public final void onClick(View v)
	{
	    // Only logs the road-trip feature tap; nothing else in the dialog changes.
	    this.dialog.app.analyticsTracker.trackEvent("Application Info", "Feature-GoodForRoadTrip", "", 1);
	}
}
