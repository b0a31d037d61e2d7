/*
 * Switches the dialog to the app-info side: it cancels pending image loads, flips the card by 90
 * degrees, swaps button selection and shows info. Clicks while the info button is already selected
 * do nothing.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

final class InfoClickListener implements View.OnClickListener
{
	private DiscoverAppsStreamDialog dialog;
	
	InfoClickListener(DiscoverAppsStreamDialog dialog)
	{
	    this.dialog = dialog;
	}
	
	public final void onClick(View v)
	{
		if(!this.dialog.appInfoButton.isSelected()){
			this.dialog.cancelImageLoads();
			this.dialog.flipCard(90.0F);
			this.dialog.streamShown = false;
			this.dialog.streamButton.setSelected(false);
			this.dialog.appInfoButton.setSelected(true);
			DiscoverAppsStreamDialog.showAppInfo(this.dialog);
		}
	}
}
