/*
 * Handler that, for every message, calls onUpdated on each client callback held in the service's
 * RemoteCallbackList. It runs on the main looper, and UpdateUiReceiver is what posts to it.
 */
package com.mibetro.sandbox.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

final class ServiceHandler extends Handler {
    
    private MibetroService service;
    
    ServiceHandler(MibetroService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // Tell every registered client about the update
        final int n = service.callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                // Each onUpdated is one-way, so this loop does not wait for clients.
                service.callbacks.getBroadcastItem(i).onUpdated();
            } catch (RemoteException e) {
                // The RemoteCallbackList drops the dead client
            }
        }
        service.callbacks.finishBroadcast();
    }
}
