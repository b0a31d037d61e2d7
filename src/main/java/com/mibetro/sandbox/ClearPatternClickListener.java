/*
 * Handles a click on the clear-unlock-pattern preference: it logs an analytics event, then shows a
 * confirmation dialog whose OK button runs ResetDialogClickListener and whose Cancel button runs
 * CancelResetListener.
 */
package com.mibetro.sandbox;

import android.app.AlertDialog;
import android.preference.Preference;

final class ClearPatternClickListener implements Preference.OnPreferenceClickListener {

	final Preferences preferences;

	ClearPatternClickListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		((Mibetro) preferences.getApplication()).analyticsTracker.trackEvent(
				"Preferences", "Clear Unlock Pattern", "", 1);
		// The dialog is built on the Preferences screen's context field.
		final AlertDialog confirmDialog = new AlertDialog.Builder(
				preferences.context).create();
		confirmDialog.setTitle("Confirm: Reset Unlock Pattern");
		confirmDialog
				.setMessage("You will be prompted to reset and create a new unlock pattern.");
		confirmDialog.setButton("OK", new ResetDialogClickListener(
				this)) ;
		confirmDialog.setButton2("Cancel", new CancelResetListener(
				this)) ;
		confirmDialog.show();
		// Returning true reports the click as handled.
		return true;
	}

}
