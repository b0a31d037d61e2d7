/*
 * Client-side binder proxy for IMibetro, returned by IMibetroStub.asInterface when the service
 * lives in another process. Each call packs the interface descriptor and the callback's binder
 * into a Parcel and sends a synchronous transaction with the matching code. It then rethrows any
 * exception the stub recorded in the reply.
 */
package com.mibetro.sandbox.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Provides a simple proxy class to the remote service interface allowing
 * clients to work against an instance of this class in the manner they would
 * work against the service via RPC
 */
final class IMibetroProxy implements IMibetro {
    /**
     * The remote service
     */
    private IBinder remote;

    /**
     * Construct an instance of this proxy, referencing the supplied remote Binder container
     * @param remote The remote Binder container
     */
    IMibetroProxy(IBinder remote) {
        this.remote = remote;
    }
    
    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void registerCallback(IRemoteServiceCallback cb)
            throws RemoteException {
        // Both parcels come from the platform pool and are recycled in finally, so they are
        // returned even when transact throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The stub checks this token with enforceInterface before it reads the binder.
            data.writeInterfaceToken(IMibetroStub.DESCRIPTOR);
            // A null callback travels as a null binder, which the stub turns back into null and
            // CallbackBinder ignores.
            data.writeStrongBinder((cb != null ? cb.asBinder() : null));
            
            // Flags 0 make the call synchronous: the caller blocks until the service has run
            // onTransact and filled the reply.
            this.remote.transact(IMibetroStub.TRANSACTION_registerCallback, 
                    data, reply, 0);
            // Throws here if the stub wrote an exception instead of writeNoException.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void unregisterCallback(IRemoteServiceCallback cb)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IMibetroStub.DESCRIPTOR);
            data.writeStrongBinder((cb != null ? cb.asBinder() : null));
            
            // Same layout as registerCallback; only the transaction code differs, and it must be
            // the code IMibetroStub dispatches to unregisterCallback.
            this.remote.transact(IMibetroStub.TRANSACTION_unregisterCallback, 
                    data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
