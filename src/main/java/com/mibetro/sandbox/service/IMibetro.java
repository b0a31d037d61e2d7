package com.mibetro.sandbox.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * This interface defines the service methods that clients may invoke on the
 * Mibetro service
 */
public interface IMibetro extends IInterface {

    /**
     * Register a callback for the client to be notified with status of the
     * service
     * 
     * @param cb
     *        The callback to register
     * 
     * @throws RemoteException
     *         if the remote call fails
     */
    void registerCallback(IRemoteServiceCallback cb) throws RemoteException;

    /**
     * Unregister a callback for the client to be notified with status of the
     * service
     * 
     * @param cb
     *        The callback to unregister
     * 
     * @throws RemoteException
     *         if the remote call fails
     */
    void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException;
}
