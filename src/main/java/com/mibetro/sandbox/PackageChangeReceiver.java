/*
 * Passes every package-change broadcast, intent unchanged, to an AddAppRunnable posted on the main
 * handler, so the work runs on that handler's thread and not inside onReceive.
 */
package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageChangeReceiver extends BroadcastReceiver {
	
	final Mibetro mibetro;
	
	PackageChangeReceiver(Mibetro mibetro) {
		this.mibetro = mibetro;
	}

	public final void onReceive(Context context, Intent intent) {
		mibetro.mainHandler.post(new AddAppRunnable(PackageChangeReceiver.this, intent));
	}
}
