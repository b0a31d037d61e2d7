/*
 * Records an analytics event when the social-networking feature view is clicked, and does nothing
 * else.
 */
package com.mibetro.sandbox;

import android.view.View;

final class SocialNetworkingClickListener implements View.OnClickListener {
	private ApplicationInfo info;
	
	SocialNetworkingClickListener(ApplicationInfo info) {
		this.info = info;
	}
	
	@Override
	public final void onClick(View v) {
		info.mibetro.analyticsTracker.trackEvent("Application Info", "Feature-SocialNetworking", "", 1);
	}
}
