/*
 * Runnable posted by the stream handler that shows app info for the dialog's current app when run.
 */
package com.mibetro.sandbox.dialog;

final class StreamRefreshRunnable implements Runnable {
	private StreamHandler streamHandler;

	StreamRefreshRunnable(StreamHandler streamHandler) {
		this.streamHandler = streamHandler;
	}

	public final void run() {
		DiscoverAppsStreamDialog.showAppInfo(this.streamHandler.dialog);
	}
}
