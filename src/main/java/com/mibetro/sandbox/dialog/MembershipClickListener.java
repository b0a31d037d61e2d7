/*
 * Click listener that only records an analytics event for the membership-required feature of the
 * shown app; no dialog state changes.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

final class MembershipClickListener implements View.OnClickListener
{
	private DiscoverAppsStreamDialog dialog;	
	
	MembershipClickListener(DiscoverAppsStreamDialog discoverAppsStreamDialog)
	{
	    this.dialog = discoverAppsStreamDialog;
	}

	public final void onClick(View v)
	{
	    this.dialog.app.analyticsTracker.trackEvent("Application Info", "Feature-RequiresMembership", "", 1);
	}
}
