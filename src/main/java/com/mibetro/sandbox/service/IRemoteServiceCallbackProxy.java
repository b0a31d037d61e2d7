/*
 * Service-side proxy for a client's IRemoteServiceCallback, created by
 * IRemoteServiceCallbackStub.asInterface for a binder from another process. onUpdated sends a
 * one-way transaction that carries only the interface token, so the service never waits on the
 * client.
 */
package com.mibetro.sandbox.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class IRemoteServiceCallbackProxy implements IRemoteServiceCallback {

    private IBinder remote;   

	IRemoteServiceCallbackProxy(IBinder remote){
		this.remote = remote;
	}

	@Override
	public IBinder asBinder(){
		return this.remote;
	}
	
	@Override
	public void onUpdated() throws RemoteException {
	    // No reply parcel is obtained, because a one-way call receives none.
	    final Parcel data = Parcel.obtain();
	    try {
	        data.writeInterfaceToken(IRemoteServiceCallbackStub.DESCRIPTOR);
	        
	        // FLAG_ONEWAY returns as soon as the transaction is queued, so a slow client cannot
	        // stall ServiceHandler's notification loop.
	        this.remote.transact(IRemoteServiceCallbackStub.TRANSACTION_onUpdated, 
	                data, 
	                null, 
	                IBinder.FLAG_ONEWAY);
	    } finally {
	        data.recycle();
	    }
	}
}
