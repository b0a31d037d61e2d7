/*
 * Records an analytics event when the educational feature view is clicked, and does nothing else.
 */
package com.mibetro.sandbox;

import android.view.View;

final class EducationalClickListener implements View.OnClickListener {
	private ApplicationInfo info;
	
	EducationalClickListener(ApplicationInfo info) {
		this.info = info;
	}
	
	@Override
	public final void onClick(View v) {
		info.mibetro.analyticsTracker.trackEvent("Application Info", "Feature-Educational", "", 1);
	}
}
