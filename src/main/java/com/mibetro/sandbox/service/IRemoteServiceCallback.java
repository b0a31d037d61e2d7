package com.mibetro.sandbox.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * This interface defines the callback methods that Mibetro will invoke on
 * clients who are interested in notification of events or changes in state
 */
public interface IRemoteServiceCallback extends IInterface {

    /**
     * Notify the client of an update
     * 
     * @throws RemoteException
     *         Thrown if a remote service error occurs
     */
    void onUpdated() throws RemoteException;
}
