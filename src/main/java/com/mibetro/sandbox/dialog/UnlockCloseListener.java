/*
 * A tap on the close button finishes the UnlockDialog without setting a result here.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

final class UnlockCloseListener implements View.OnClickListener {

	private UnlockDialog dialog;
	UnlockCloseListener(final UnlockDialog pUnlockDialog) {
		this.dialog = pUnlockDialog;
	}

	@Override
	public final void onClick(final View v)
	{
		this.dialog.finish();
	}
}
