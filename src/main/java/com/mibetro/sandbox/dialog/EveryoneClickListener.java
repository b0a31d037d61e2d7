/*
 * Listener for the good-for-everyone feature item of DiscoverAppsStreamDialog; each click records
 * one event, value 1 and empty label, through the dialog's app tracker.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

final class EveryoneClickListener implements View.OnClickListener
{
    private DiscoverAppsStreamDialog dialog;
	
	EveryoneClickListener(DiscoverAppsStreamDialog dialog)
	{
	    this.dialog = dialog;
	}
	
	public final void onClick(View v)
	{
	    // Only logs an analytics event; the click changes no dialog state.
	    this.dialog.app.analyticsTracker.trackEvent("Application Info", "Feature-GoodForEveryone", "", 1);
	}
}
