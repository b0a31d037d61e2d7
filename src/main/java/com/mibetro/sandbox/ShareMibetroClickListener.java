/*
 * Logs the Share Mibetro analytics event, then opens ShareSandboxDialog with startActivity, so
 * unlike the catalog dialogs no result returns to the management screen.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

import com.mibetro.sandbox.dialog.ShareSandboxDialog;

final class ShareMibetroClickListener implements View.OnClickListener {

	private SandboxManagement management;

	ShareMibetroClickListener(SandboxManagement management) {
		this.management = management;
	}
	
	@Override
	public final void onClick(View view) {
		management.mibetro.analyticsTracker.trackEvent("Manage", "Share Mibetro",
				"", 1);
		Intent shareIntent = new Intent(
				management.context, ShareSandboxDialog.class);
		management.startActivity(shareIntent);
	}

}
