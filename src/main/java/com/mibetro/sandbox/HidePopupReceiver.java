/*
 * Broadcast receiver whose whole state lives in its HomePopupService's popupShown flag and
 * popupView.
 */
package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HidePopupReceiver extends BroadcastReceiver {
	// removes the popup view if it is showing
	private HomePopupService service;

	HidePopupReceiver(HomePopupService service) {
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		// The flag guards removeView, which throws for a view not attached to the window manager;
		// clearing it makes a repeated broadcast a no-op.
		if (service.popupShown) {
			service.popupShown = false;
			service.windowManager.removeView(service.popupView);
		}
	}
}
