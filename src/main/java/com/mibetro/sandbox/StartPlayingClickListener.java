package com.mibetro.sandbox;

import android.view.View;

/**
 * Logs the event before calling SandboxManagement.access$2500.
 */
final class StartPlayingClickListener implements View.OnClickListener {

	private SandboxManagement management;

	StartPlayingClickListener(SandboxManagement management) {
		this.management = management;
	}
	
	@Override
	public final void onClick(View view) {
		management.mibetroApp.analyticsTracker.trackEvent("Manage",
				"Start Playing", "", 1);
		SandboxManagement.access$2500(management);
	}
}
