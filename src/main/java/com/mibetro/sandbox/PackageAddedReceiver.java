/*
 * On a package-added broadcast, schedules a ThreadStarterRunnable for that package on the main
 * handler.
 */
package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageAddedReceiver extends BroadcastReceiver {

	final Mibetro mibetro;

	PackageAddedReceiver(Mibetro mibetro) {
		this.mibetro = mibetro;
	}

	public final void onReceive(Context context, Intent intent) {

		String packageName = intent.getData().getSchemeSpecificPart();
		// The shared delay grows by one second per broadcast and is not reset here, so three
		// installs in a row run 1, 2 and 3 seconds past its starting value.
		mibetro.packageLoadDelayMillis += 1000;
		mibetro.mainHandler.postDelayed(new ThreadStarterRunnable(PackageAddedReceiver.this, packageName), mibetro.packageLoadDelayMillis);
	}
}
