/*
 * Holds one package name and, when run, hands an AppInfoLoader for it, built with the
 * PackageVerifyTask's app, its main handler and the value 6, to the app's secondary executor.
 */
package com.mibetro.sandbox;

import android.content.pm.PackageManager;

final class IconTaskRunnable implements Runnable {

	private PackageVerifyTask owner;
	private final PackageManager manager;
	private final String packageName;

	IconTaskRunnable(PackageVerifyTask owner, PackageManager manager, String packageName) {
		this.owner = owner;
		this.manager = manager;
		this.packageName = packageName;
	}
	
	@Override
	public final void run() {
		owner.app.secondaryExecutor.execute(new AppInfoLoader(owner.app,
				manager, owner.app.mainHandler, 6, packageName));

	}
}
