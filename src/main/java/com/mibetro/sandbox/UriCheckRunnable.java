package com.mibetro.sandbox;

import android.net.Uri;

/**
 * Shows a downloaded screenshot only if its URI was requested and matches one of the two
 * screenshot slots.
 */
final class UriCheckRunnable implements Runnable {

	private AppInfoObserver owner;
	private final Object data;

	UriCheckRunnable(AppInfoObserver owner, Object data) {
		this.owner = owner;
		this.data = data;
	}
	
	@Override
	public final void run() {
		// Any data that is not a Uri is ignored.
		if (data instanceof Uri) {
			String uriString = ((Uri) data)
					.toString();

			if (owner.applicationInfo.shownScreenshots
					.contains(uriString)) {
				// Assumes screenshotUrls has at least one entry; slot 0 is checked first.
				if (owner.applicationInfo.detailedData.screenshotUrls[0]
						.compareTo(uriString) == 0) {
					owner.applicationInfo.loadScreenshot(
							owner.applicationInfo.screencap1View,
							owner.applicationInfo.screencap1Loading, uriString);
				} else if ((owner.applicationInfo.detailedData.screenshotUrls.length > 1)
						&& (owner.applicationInfo.detailedData.screenshotUrls[1]
								.compareTo(uriString) == 0)) {
					owner.applicationInfo.loadScreenshot(
							owner.applicationInfo.screencap2View,
							owner.applicationInfo.screencap2Loading, uriString);
				}
			}
		}
	}
}
