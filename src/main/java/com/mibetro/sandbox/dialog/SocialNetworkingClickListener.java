/*
 * Click listener that only records an analytics event for the social-networking feature of the
 * shown app, changing no dialog state.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

final class SocialNetworkingClickListener implements View.OnClickListener {

    private DiscoverAppsStreamDialog dialog;

    SocialNetworkingClickListener(DiscoverAppsStreamDialog discoverAppsStreamDialog) {
        dialog = discoverAppsStreamDialog;
    }

    public final void onClick(View v) {
        dialog.app.analyticsTracker.trackEvent("Application Info", "Feature-SocialNetworking", "", 1);

    }

}
