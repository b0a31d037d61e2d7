/*
 * Forwards each UPDATE_UI broadcast to the service's handler, which notifies bound clients.
 */
package com.mibetro.sandbox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UpdateUiReceiver extends BroadcastReceiver {

    private MibetroService service;
    
    UpdateUiReceiver(MibetroService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The message code is 0 and ServiceHandler ignores it; every message triggers one round of
        // notifications.
        service.handler.sendEmptyMessage(0);
    }
}
