/*
 * Records an analytics event when the requires-membership feature view is clicked, and does
 * nothing else.
 */
package com.mibetro.sandbox;

import android.view.View;

final class RequiresMembershipClickListener implements View.OnClickListener {
	private ApplicationInfo info;
	
	RequiresMembershipClickListener(ApplicationInfo info) {
		this.info = info;
	}
	
	@Override
	public final void onClick(View v) {
		info.mibetro.analyticsTracker.trackEvent("Application Info", "Feature-RequiresMembership", "", 1);
	}
}
