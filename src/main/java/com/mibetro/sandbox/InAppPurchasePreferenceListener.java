/*
 * Logs an analytics event whenever the in-app purchase blocking switch changes, recording Enabled
 * or Disabled from the new Boolean value.
 */
package com.mibetro.sandbox;

import android.preference.Preference;

final class InAppPurchasePreferenceListener implements Preference.OnPreferenceChangeListener {
	private Preferences preferences;
	
	InAppPurchasePreferenceListener(Preferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		final Boolean blockPurchases = (Boolean) newValue;
		
		if(blockPurchases) {
			((Mibetro) preferences.getApplication()).analyticsTracker.trackEvent("Preferences",
					"Block In-App Purchases", "Enabled", 1);
		}
		else {
			((Mibetro) preferences.getApplication()).analyticsTracker.trackEvent("Preferences",
					"Block In-App Purchases", "Disabled", 1);
		}
		
		// Returning true lets the preference keep the new value rather than rejecting it.
		return true;
	}
}
