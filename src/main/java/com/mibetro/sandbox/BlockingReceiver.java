package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mibetro.sandbox.receiver.AppGuard;

final class BlockingReceiver extends BroadcastReceiver {
	private PreventKillService service;
	
	BlockingReceiver(PreventKillService service) {
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.d("PreventKillService", "BLOCKING");
		
		// Ignored once a stop has been requested, and for the guard's all_clear. Otherwise it hides
		// the overlay, sets allClearMode, and starts the popup for the launched package.
		if(!service.stopRequested && !intent.hasExtra("all_clear")) {		
			PreventKillService.hideOverlay(service);
			
			AppGuard.allClearMode = true;
			
	        final Intent popupPreview = new Intent(context, DirectedPopupService.class);
	        popupPreview.putExtra("package_name", intent.getStringExtra("launched_package"));
	        context.startService(popupPreview);
	    }
	}
}
