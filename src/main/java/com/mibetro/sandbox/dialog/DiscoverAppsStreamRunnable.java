/*
 * When run, reopens the app info view by passing the listener's dialog to
 * DiscoverAppsStreamDialog.showAppInfo.
 */
package com.mibetro.sandbox.dialog;

final class DiscoverAppsStreamRunnable implements Runnable {
	
	private AppItemClickListener listener;
	
	DiscoverAppsStreamRunnable(final AppItemClickListener pListener) {
		this.listener = pListener;
	}

	@Override
	public final void run()
	{
		DiscoverAppsStreamDialog.showAppInfo(this.listener.dialog);
	}
}
