/*
 * Owned by a ClearDiscoverCachePreferenceListener whose preferences screen supplies the
 * application; the cache clear itself is static and needs no instance.
 */
package com.mibetro.sandbox;

import android.content.DialogInterface;

/**
 * OK button: calls the static Mibetro.clearDiscoverCache.
 */
final class ResetLauncherListener implements DialogInterface.OnClickListener {

	private ClearDiscoverCachePreferenceListener owner;

	ResetLauncherListener(ClearDiscoverCachePreferenceListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.preferences.getApplication();
		Mibetro.clearDiscoverCache();
	}
}
