/*
 * Each run starts a fresh thread that executes PackageUpdateRunnable for the stored package, so
 * the caller returns at once.
 */
package com.mibetro.sandbox;

final class ThreadStarterRunnable implements Runnable {

	final PackageAddedReceiver owner;
	private final String packageName;

	ThreadStarterRunnable(PackageAddedReceiver owner, String packageName) {
		this.owner = owner;
		this.packageName = packageName;
	}
	
	@Override
	public final void run() {
		new Thread(new PackageUpdateRunnable(this, packageName)).start();
	}
}
