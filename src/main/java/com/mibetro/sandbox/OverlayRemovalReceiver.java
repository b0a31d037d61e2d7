/*
 * Removes the overlay view of PreventKillService when this broadcast arrives.
 */
package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class OverlayRemovalReceiver extends BroadcastReceiver {
	private PreventKillService service;
	
	OverlayRemovalReceiver(PreventKillService service) {
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		// The flag guard avoids removing a view that is not attached, which WindowManager rejects
		// with an exception.
		if (service.overlayShown) {
			service.overlayShown = false;
			service.windowManager.removeView(service.overlayView);
		}
	}
}
