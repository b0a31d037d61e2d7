/*
 * Logs an analytics event whenever the phone-call blocking switch changes, recording Enabled or
 * Disabled from the new Boolean value.
 */
package com.mibetro.sandbox;

import android.preference.Preference;

final class PhoneCallPreferenceListener implements Preference.OnPreferenceChangeListener {
	private Preferences preferences;
	
	PhoneCallPreferenceListener(Preferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		final Boolean enabled = (Boolean) newValue;
		
		if(enabled) {
			((Mibetro) preferences.getApplication()).analyticsTracker.trackEvent("Preferences",
					"Block Phone Calls", "Enabled", 1);
		}
		else {
			((Mibetro) preferences.getApplication()).analyticsTracker.trackEvent("Preferences",
					"Block Phone Calls", "Disabled", 1);
		}
		
		// Returning true lets the preference keep the new value.
		return true;
	}
}
