/*
 * Button handler for a ClearCachePreferenceListener dialog; its onClick takes no action, so
 * pressing that button triggers no extra work.
 */
package com.mibetro.sandbox;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {

	private ClearCachePreferenceListener owner;

	CloseDialogListener(ClearCachePreferenceListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// do nothing
	}

}
