/*
 * Dialog button handler, owned by a TermsOfServiceClickListener, that dismisses whichever dialog
 * delivered the click.
 */
package com.mibetro.sandbox;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

	private TermsOfServiceClickListener owner;
	
	DismissDialogListener(TermsOfServiceClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
