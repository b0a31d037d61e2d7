/*
 * Counterpart of the info button: it cancels image loads, flips the card by -90 degrees to the
 * stream and swaps button selection. Clicks are ignored while the stream button is already
 * selected.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

final class StreamClickListener implements View.OnClickListener
{
	private DiscoverAppsStreamDialog dialog;

	StreamClickListener(DiscoverAppsStreamDialog dialog)
	{
	    this.dialog = dialog;
	}

	public final void onClick(View v)
	{
		if(!this.dialog.streamButton.isSelected()){
			this.dialog.cancelImageLoads();
			this.dialog.flipCard(-90.0F);
			this.dialog.streamShown = true;
			this.dialog.streamButton.setSelected(true);
			this.dialog.appInfoButton.setSelected(false);
		}
	}
}
