/*
 * Client-side binder base for IRemoteServiceCallback: a client extends it, implements onUpdated
 * and passes it through registerCallback. asInterface picks the local object or an
 * IRemoteServiceCallbackProxy. onTransact turns the proxy's one-way transaction back into an
 * onUpdated call.
 */
package com.mibetro.sandbox.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IRemoteServiceCallbackStub extends Binder implements IRemoteServiceCallback {
	// Method definitions
	static final int TRANSACTION_onUpdated = IBinder.FIRST_CALL_TRANSACTION;
	/**
	 * Must equal the token IRemoteServiceCallbackProxy writes, or enforceInterface rejects the
	 * call.
	 */
	static final String DESCRIPTOR = "com.mibetro.sandbox.service.IRemoteServiceCallback";

	/**
	 * Construct an instance of this class, attaching the actual binder of the
	 * service to this stub class
	 */
	public IRemoteServiceCallbackStub(){
		// Makes queryLocalInterface return this object, so within one process asInterface skips
		// the proxy.
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Use the supplied binder
	 * 
	 * @param obj The binder container to use
	 * @return A binder ready for use by a service client
	 */
	public static IRemoteServiceCallback asInterface(final IBinder obj){
		if ((obj == null)){
			return null;
		}
		final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// Local implementation found: it is returned directly.
		if (((iin != null) && (iin instanceof IRemoteServiceCallback))){
			return (IRemoteServiceCallback) iin;
		}
		return new IRemoteServiceCallbackProxy(obj);
	}

	@Override
	public IBinder asBinder(){
		return this;
	}

	@Override
	public boolean onTransact(final int code, final Parcel data,
                              final Parcel reply, final int flags) throws RemoteException {
		final boolean result;
		switch (code){
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			result = true;
			break;
		}
		case TRANSACTION_onUpdated: {
			data.enforceInterface(DESCRIPTOR);
			// Nothing is written to reply: the proxy sends this call one-way, with no reply
			// parcel.
			this.onUpdated();
			result = true;
			break;
		}
		default: {
			// Codes other than the two above go to Binder's default handling.
			result = super.onTransact(code, data, reply, flags);
		}
		}
		return result;
	}
}
