/*
 * Service-side binder base for IMibetro, extended by CallbackBinder. asInterface gives callers the
 * local object when it lives in the same process, and an IMibetroProxy otherwise. onTransact
 * decodes the proxy's parcels by transaction code, turns the callback binder back into an
 * IRemoteServiceCallback and calls the abstract methods. The codes and descriptor here are shared
 * with IMibetroProxy and must agree with it.
 */
package com.mibetro.sandbox.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub for the service methods that clients may invoke on the
 * Mibetro service
 */
public abstract class IMibetroStub extends Binder implements IMibetro {

    // Method definitions
    static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;

    /**
     * Codes start at FIRST_CALL_TRANSACTION, the lowest code for user calls; register and
     * unregister sit at offsets 0 and 1.
     */
    static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

    // Unique identifier
    static final String DESCRIPTOR = "com.mibetro.sandbox.service.IMibetro";

    /**
     * Construct an instance of this class, attaching the actual binder of the
     * service to this stub class
     */
    public IMibetroStub() {
        super();
        // attachInterface lets queryLocalInterface on this binder return the object itself, which
        // is how asInterface detects a caller in the same process.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Use the supplied binder
     * 
     * @param obj
     *        The binder container to use
     * 
     * @return A binder ready for use by a service client
     */
    public static IMibetro asInterface(final IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // Same process: calls go straight to the object without parceling.
        if ((iin != null) && (iin instanceof IMibetro)) {
            return (IMibetro) iin;
        }
        // Remote binder: it is wrapped so calls are marshalled through transact.
        return new IMibetroProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(final int code, 
    						  final Parcel data, 
    						  final Parcel reply, 
    						  final int flags) throws RemoteException {
        final boolean result;
        switch (code) {

            // Answers the platform's descriptor query, so a client can check which interface the
            // binder implements.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                result = true;
                break;
            }
            case TRANSACTION_registerCallback: {
                data.enforceInterface(DESCRIPTOR);
                // A remote callback comes back as an IRemoteServiceCallbackProxy, a local one as
                // the object itself, and a null binder as null.
                final IRemoteServiceCallback cb = IRemoteServiceCallbackStub.asInterface(data.readStrongBinder());
                this.registerCallback(cb);
                // Tells the proxy's readException that the call completed without error.
                reply.writeNoException();
                result = true;
                break;
            }
            case TRANSACTION_unregisterCallback: {
                data.enforceInterface(DESCRIPTOR);
                final IRemoteServiceCallback cb = IRemoteServiceCallbackStub.asInterface(data.readStrongBinder());
                this.unregisterCallback(cb);
                reply.writeNoException();
                result = true;
                break;
            }
            default: {
                // Unknown codes fall to Binder's own handling of the platform's built-in
                // transactions.
                result = super.onTransact(code, data, reply, flags);
            }
        }
        return result;
    }
}
