package com.mibetro.sandbox;

import android.net.Uri;

/**
 * Launches the app tied to a URI only if the URI is known and matches one of the two configured
 * slots.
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

			if (owner.applicationInfo.knownUris
					.contains(uriString)) {
				// Assumes uriStrings has at least one entry; slot 0 is checked first.
				if (owner.applicationInfo.settings.uriStrings[0]
						.compareTo(uriString) == 0) {
					owner.applicationInfo.launchPackage(
							owner.applicationInfo.firstSlot,
							owner.applicationInfo.firstLabel, uriString);
				} else if ((owner.applicationInfo.settings.uriStrings.length > 1)
						&& (owner.applicationInfo.settings.uriStrings[1]
								.compareTo(uriString) == 0)) {
					owner.applicationInfo.launchPackage(
							owner.applicationInfo.secondSlot,
							owner.applicationInfo.secondLabel, uriString);
				}
			}
		}
	}
}
