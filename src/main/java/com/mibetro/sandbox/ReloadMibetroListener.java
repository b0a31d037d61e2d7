/*
 * Reaches the application through the owner's Preferences screen and casts it to Mibetro, so that
 * screen must run inside a Mibetro application.
 */
package com.mibetro.sandbox;

import android.content.DialogInterface;

/**
 * OK button: flushes the Mibetro application cache.
 */
final class ReloadMibetroListener implements DialogInterface.OnClickListener {

	private ClearCachePreferenceListener owner;

	ReloadMibetroListener(ClearCachePreferenceListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		((Mibetro) owner.preferences.getApplication())
				.flushCache();
	}
}
