/*
 * Save button of the app-list dialog: it returns RESULT_OK with the allowed_apps and blocked_apps
 * lists, then finishes.
 */
package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class SaveAppListClickListener implements View.OnClickListener {
	private ManageAppListDialog dialog;

	SaveAppListClickListener(ManageAppListDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		List removedApps = new ArrayList(this.dialog.mibetro.appInfoByPackage.keySet());

		// apps loses every selected package.
		this.dialog.apps.removeAll(this.dialog.selectedPackages);
		removedApps.removeAll(this.dialog.selectedPackages);

		// appNames keeps only entries that are selected or unknown to appInfoByPackage; with known
		// a, b, c and only a selected, appNames drops b and c.
		this.dialog.appNames.removeAll(removedApps);

		Intent resultIntent = new Intent();
		resultIntent.putStringArrayListExtra("allowed_apps", this.dialog.apps);
		resultIntent.putStringArrayListExtra("blocked_apps", this.dialog.appNames);

		this.dialog.setResult(Activity.RESULT_OK, resultIntent);
		this.dialog.finish();
	}
}
