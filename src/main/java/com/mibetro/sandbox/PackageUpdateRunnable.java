/*
 * Runs on its own thread started by ThreadStarterRunnable, reaching Mibetro through the
 * PackageAddedReceiver owner.
 */
package com.mibetro.sandbox;

/**
 * Runs the two Mibetro calls in order, then lowers packageLoadDelayMillis.
 */
final class PackageUpdateRunnable implements Runnable {

	private ThreadStarterRunnable starter;
	private final String packageName;

	PackageUpdateRunnable(ThreadStarterRunnable starter, String packageName) {
		this.starter = starter;
		this.packageName = packageName;
	}

	@Override
	public final void run() {
		Mibetro.loadPackage(starter.owner.mibetro, packageName);
		Mibetro.notifyAppsChanged(starter.owner.mibetro);
		// Each run shortens the shared delay by one second with a floor of 50 ms: 3000 becomes
		// 2000, and 900 becomes 50.
		starter.owner.mibetro.packageLoadDelayMillis = Math.max(
				starter.owner.mibetro.packageLoadDelayMillis - 1000L, 50L);
	}
}
