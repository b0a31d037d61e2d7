/*
 * Turns a tap on a row of the app list into the dialog's result. The AppEntry at the tapped
 * adapter position supplies its packageName, which goes back to the caller under selected_app with
 * RESULT_OK before the dialog closes.
 */
package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mibetro.sandbox.data.AppEntry;

final class AppSelectionItemClickListener implements AdapterView.OnItemClickListener {

	private AppSelectionDialog dialog;
	
	AppSelectionItemClickListener(final AppSelectionDialog pAppSelectionDialog) {
		this.dialog = pAppSelectionDialog;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View view, final int index, final long id) {
		AppEntry entry = this.dialog.appListAdapter.getItem(index);
		Intent returnIntent = new Intent();
		returnIntent.putExtra("selected_app", entry.packageName);
		this.dialog.setResult(Activity.RESULT_OK, returnIntent);
		this.dialog.finish();
	}
}
