/*
 * Any tap on the attached view calls markFinished on its MoreInfoDialog. The tapped view itself is
 * not used.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

final class MoreInfoClickListener implements View.OnClickListener {

	private MoreInfoDialog dialog;
	
	MoreInfoClickListener(final MoreInfoDialog pMoreInfoDialog) {
		this.dialog = pMoreInfoDialog;
	}

	@Override
	public final void onClick(final View v)
	{
		this.dialog.markFinished();
	}
}
