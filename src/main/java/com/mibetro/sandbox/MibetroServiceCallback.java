package com.mibetro.sandbox;

import com.mibetro.sandbox.service.IRemoteServiceCallbackStub;

final class MibetroServiceCallback extends IRemoteServiceCallbackStub {

	private Mibetro mibetro;

	MibetroServiceCallback(Mibetro mibetro) {
		this.mibetro = mibetro;
	}

	/**
	 * Message code -1 moves the update onto the main handler's thread.
	 */
	@Override
	public final void onUpdated() {
		/* need the callback to be back on the UI */
		mibetro.mainHandler.sendMessage(mibetro.mainHandler.obtainMessage(-1));
	}
}
