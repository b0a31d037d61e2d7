/*
 * Click listener that only records an analytics event for the educational feature of the shown app
 * and changes no dialog state.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

final class EducationalClickListener implements View.OnClickListener {

    private DiscoverAppsStreamDialog dialog;

    EducationalClickListener(DiscoverAppsStreamDialog discoverAppsStreamDialog) {
        dialog = discoverAppsStreamDialog;
    }

    public final void onClick(View v) {
        dialog.app.analyticsTracker.trackEvent("Application Info", "Feature-Educational", "", 1);

    }

}
