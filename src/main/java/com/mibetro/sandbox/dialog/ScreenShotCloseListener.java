/*
 * Closes the ScreenShotDialog on any tap by finishing its activity. The tapped view is not used.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

final class ScreenShotCloseListener implements View.OnClickListener {

	private ScreenShotDialog dialog;

	ScreenShotCloseListener(final ScreenShotDialog pScreenShotDialog) {
		this.dialog = pScreenShotDialog;
	}

	@Override
	public final void onClick(final View v)
	{
		this.dialog.finish();
	}
}
