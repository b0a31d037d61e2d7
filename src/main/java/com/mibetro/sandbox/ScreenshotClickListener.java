/*
 * Logs a screenshot click to analytics, then opens the screenshot dialog with up to the first two
 * screenshot URLs in array order. Index 0 is read without a length check, so the array needs at
 * least one entry. With three URLs, only the first two are passed.
 */
package com.mibetro.sandbox;

import android.view.View;

import java.util.ArrayList;

/**
 * Opens the screenshots with the first one first.
 * See ReverseScreenshotClickListener for the reverse order.
 */
final class ScreenshotClickListener implements View.OnClickListener {
    private ApplicationInfo applicationInfo;

    ScreenshotClickListener(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    @Override
    public final void onClick(View v) {
        applicationInfo.mibetro.analyticsTracker.trackEvent("Application Info", "Click Screenshot", "1", 1);
        ArrayList cells = new ArrayList();
        cells.add(applicationInfo.detailedData.screenshotUrls[0]);
        if (applicationInfo.detailedData.screenshotUrls.length > 1) {
            cells.add(applicationInfo.detailedData.screenshotUrls[1]);
        }
        ApplicationInfo.openScreenshotDialog(applicationInfo, cells);
    }
}
