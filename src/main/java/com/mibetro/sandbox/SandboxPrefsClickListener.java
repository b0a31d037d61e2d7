/*
 * Opens SandboxPrefsDialog for a result under REQUEST_VIEW_SELECTION; the intent is built from the
 * static appContext while the result returns to this activity's onActivityResult.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

import com.mibetro.sandbox.dialog.SandboxPrefsDialog;

final class SandboxPrefsClickListener implements View.OnClickListener {

	private SandboxActivity activity;

	SandboxPrefsClickListener(SandboxActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view) {
		final Intent prefsIntent = new Intent(SandboxActivity.appContext,
				SandboxPrefsDialog.class);
		activity.startActivityForResult(prefsIntent,
				SandboxActivity.REQUEST_VIEW_SELECTION);
	}

}
