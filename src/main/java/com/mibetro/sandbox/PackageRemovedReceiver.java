/*
 * Takes the removed package name from the broadcast's package: data URI and hands it, with the
 * shared Mibetro instance, to its static removal handler.
 */
package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageRemovedReceiver extends BroadcastReceiver {

	private Mibetro mibetro;

	PackageRemovedReceiver(Mibetro mibetro) {
		this.mibetro = mibetro;
	}

	public final void onReceive(Context context, Intent intent) {
		String packageName = intent.getData().getSchemeSpecificPart();
		Mibetro.handlePackageRemoved(mibetro, packageName);
	}
}
