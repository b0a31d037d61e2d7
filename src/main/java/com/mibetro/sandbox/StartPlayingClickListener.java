/*
 * Attached to a SandboxManagement screen, which it passes to the static restartSandbox; the event
 * carries category Manage, action Start Playing and value 1.
 */
package com.mibetro.sandbox;

import android.view.View;

/**
 * Logs the event before calling SandboxManagement.restartSandbox.
 */
final class StartPlayingClickListener implements View.OnClickListener {

	private SandboxManagement management;

	StartPlayingClickListener(SandboxManagement management) {
		this.management = management;
	}
	
	@Override
	public final void onClick(View view) {
		management.mibetro.analyticsTracker.trackEvent("Manage",
				"Start Playing", "", 1);
		SandboxManagement.restartSandbox(management);
	}
}
