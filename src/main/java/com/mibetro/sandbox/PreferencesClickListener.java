/*
 * Logs the Preferences analytics event, then opens the Preferences activity from the management
 * screen's context with no result expected back.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

final class PreferencesClickListener implements View.OnClickListener {

	private SandboxManagement management;

	PreferencesClickListener(SandboxManagement management) {
		this.management = management;
	}
	
	@Override
	public final void onClick(View view) {
		management.mibetro.analyticsTracker.trackEvent("Manage",
				"Preferences", "", 1);
		final Intent prefsIntent = new Intent(
				management.context, Preferences.class);
		management.startActivity(prefsIntent);
	}
}
