package com.mibetro.sandbox;

import android.content.DialogInterface;

/**
 * Closes whichever dialog was clicked.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {

	private TermsOfServiceClickListener dialog;
	
	DismissDialogListener(TermsOfServiceClickListener dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// This is the callback parameter, which shadows the field of the same name.
		dialog.dismiss();
	}
}
