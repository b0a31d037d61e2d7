/*
 * Logs an analytics event whenever the launch-mode preference changes, recording "0" as Play and
 * any other value as Manage.
 */
package com.mibetro.sandbox;

import android.preference.Preference;

final class LaunchModePreferenceListener implements Preference.OnPreferenceChangeListener {
	private Preferences preferences;
	
	LaunchModePreferenceListener(Preferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		final String launchMode = (String) newValue;
		
		if(launchMode.equals("0")) {
			((Mibetro) preferences.getApplication()).analyticsTracker.trackEvent("Preferences",
					"Launch Mode", "Play", 1);
		}
		else {
			((Mibetro) preferences.getApplication()).analyticsTracker.trackEvent("Preferences",
					"Launch Mode", "Manage", 1);
		}
		
		// Returning true lets the preference store the new value instead of rejecting it.
		return true;
	}
}
