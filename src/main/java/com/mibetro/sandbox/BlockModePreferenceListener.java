/*
 * Logs an analytics event whenever the block-mode preference changes, recording "0" as Popup and
 * any other value as Kickback.
 */
package com.mibetro.sandbox;

import android.preference.Preference;

final class BlockModePreferenceListener implements Preference.OnPreferenceChangeListener {
	private Preferences preferences;
	
	BlockModePreferenceListener(Preferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		final String blockMode = (String) newValue;
		
		if(blockMode.equals("0")) {
			((Mibetro) preferences.getApplication()).analyticsTracker.trackEvent("Preferences",
					"Block Mode", "Popup", 1);
		}
		else {
			((Mibetro) preferences.getApplication()).analyticsTracker.trackEvent("Preferences",
					"Block Mode", "Kickback", 1);
		}
		
		// Returning true lets the preference store the new value instead of rejecting it.
		return true;
	}
}
