/*
 * Logs the +/- Apps analytics event, hides the help button, and opens ManageAppListDialog for a
 * result under request code 4, which reaches SandboxManagement's onActivityResult.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

import com.mibetro.sandbox.dialog.ManageAppListDialog;

final class ManageAppsClickListener implements View.OnClickListener {

	private SandboxManagement management;

	ManageAppsClickListener(SandboxManagement management) {
		this.management = management;
	}
	
	@Override
	public final void onClick(View view) {
		management.mibetro.analyticsTracker.trackEvent("Manage", "+/- Apps", "",
				1);
		management.helpButton.setVisibility(View.GONE);
		final Intent manageIntent = new Intent(
				management.context, ManageAppListDialog.class);
		management.startActivityForResult(manageIntent, 4);
	}
}
