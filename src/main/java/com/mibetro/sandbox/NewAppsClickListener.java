/*
 * Logs the New Apps analytics event, hides the help button, and opens DiscoverAppsStreamDialog for
 * a result, so the answer arrives in SandboxManagement's onActivityResult under
 * REQUEST_DISCOVER_APPS.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

import com.mibetro.sandbox.dialog.DiscoverAppsStreamDialog;

final class NewAppsClickListener implements View.OnClickListener {

	private SandboxManagement management;

	NewAppsClickListener(SandboxManagement management) {
		this.management = management;
	}
	
	@Override
	public final void onClick(View view) {
		management.mibetro.analyticsTracker.trackEvent("Manage", "New Apps", "",
				1);
		management.helpButton.setVisibility(View.GONE);
		final Intent discoverAppsStream = new Intent(
				management.context, DiscoverAppsStreamDialog.class);
		management.startActivityForResult(discoverAppsStream,
				SandboxManagement.REQUEST_DISCOVER_APPS);

	}

}
