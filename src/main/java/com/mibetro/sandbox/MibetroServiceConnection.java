/*
 * When the service binds, stores its interface on the shared Mibetro instance and registers a
 * callback that forwards service updates to the main handler.
 */
package com.mibetro.sandbox;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.mibetro.sandbox.service.IMibetroStub;

final class MibetroServiceConnection implements ServiceConnection {

	private Mibetro mibetro;

	MibetroServiceConnection(Mibetro mibetro) {
		this.mibetro = mibetro;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		mibetro.familyService = IMibetroStub.asInterface(service);
		try {
			// If registration throws, the interface stays assigned on mibetro without a callback.
			mibetro.familyService.registerCallback(new MibetroServiceCallback(mibetro));
		} catch (RemoteException e) {
			// the service has already gone
		}
	}

	/**
	 * Disconnection does nothing, so familyService keeps the interface set in onServiceConnected.
	 */
	public void onServiceDisconnected(ComponentName name) {
	}
}
