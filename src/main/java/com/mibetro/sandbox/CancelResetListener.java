/*
 * Cancel button handler for the unlock-pattern reset confirmation in ClearPatternClickListener;
 * the click itself takes no action.
 */
package com.mibetro.sandbox;

import android.content.DialogInterface;

final class CancelResetListener implements DialogInterface.OnClickListener {

	private ClearPatternClickListener owner;

	CancelResetListener(ClearPatternClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// do nothing
	}

}
