/*
 * Holds one package name and, when run, submits an AppInfoLoader for it, built with the
 * LauncherAppLoadTask's app, its main handler and the value 7, to the app's tertiary executor.
 */
package com.mibetro.sandbox;

import android.content.pm.PackageManager;

final class StatusTaskRunnable implements Runnable {

	private LauncherAppLoadTask owner;
	private final PackageManager manager;
	private final String packageName;
	
	StatusTaskRunnable(LauncherAppLoadTask owner, PackageManager manager, String packageName) {
		this.owner = owner;
		this.manager = manager;
		this.packageName = packageName;
	}
	
	@Override
	public final void run() {
		owner.app.tertiaryExecutor.execute(new AppInfoLoader(
				owner.app, manager, owner.app.mainHandler, 7,
				packageName));
	}
}
