/*
 * Logs a screenshot click to analytics, then opens the screenshot dialog with the first two
 * screenshot URLs swapped. With two or more URLs the list is [second, first]. With one URL or none
 * the list stays empty, and it is still passed to openScreenshotDialog.
 */
package com.mibetro.sandbox;

import android.view.View;

import java.util.ArrayList;

/**
 * Opens the screenshots with the second one first.
 * Nothing is shown when there is only one screenshot.
 */
final class ReverseScreenshotClickListener implements View.OnClickListener {

    private ApplicationInfo applicationInfo;

    ReverseScreenshotClickListener(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    @Override
    public final void onClick(View v) {
        applicationInfo.mibetro.analyticsTracker.trackEvent("Application Info", "Click Screenshot", "1", 1);
        ArrayList reverseCells = new ArrayList();
        if (applicationInfo.detailedData.screenshotUrls.length > 1) {
            reverseCells.add(applicationInfo.detailedData.screenshotUrls[1]);
            reverseCells.add(applicationInfo.detailedData.screenshotUrls[0]);
        }
        ApplicationInfo.openScreenshotDialog(applicationInfo, reverseCells);
    }
}
