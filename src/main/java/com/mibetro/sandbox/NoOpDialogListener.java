/*
 * Dialog button handler owned by a ClearDiscoverCachePreferenceListener; its click takes no
 * action, leaving dialog behavior to the framework.
 */
package com.mibetro.sandbox;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {

	private ClearDiscoverCachePreferenceListener owner;

	NoOpDialogListener(ClearDiscoverCachePreferenceListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
