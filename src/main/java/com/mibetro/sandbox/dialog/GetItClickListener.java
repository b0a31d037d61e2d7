package com.mibetro.sandbox.dialog;

import android.view.View;

import com.mibetro.sandbox.Mibetro;

final class GetItClickListener implements View.OnClickListener
{
	private DiscoverAppsStreamDialog dialog;

	GetItClickListener(DiscoverAppsStreamDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		// Only the exact string 0.0 counts as free; 0 or 0.00 count as paid. Without a purchase link
		// there is no store page to open.
		if (!this.dialog.currentApp.hasPurchaseLinks) {
			return;
		}
		if (this.dialog.currentApp.purchasePrices[0].equals("0.0")) {
			Mibetro.getInstance().analyticsTracker.trackEvent("Discover", "Referral-Free", this.dialog.currentApp.slug, 1);
		} else {
			Mibetro.getInstance().analyticsTracker.trackEvent("Discover", "Referral-Paid", this.dialog.currentApp.slug, 1);
		}
		
		// The purchase task runs in the background while openApp proceeds without waiting for it.
		new PurchaseAppTask(this.dialog).execute(new String[] { this.dialog.currentApp.appId });
		DiscoverAppsStreamDialog.openApp(this.dialog.context, this.dialog.currentApp);

	}
}
