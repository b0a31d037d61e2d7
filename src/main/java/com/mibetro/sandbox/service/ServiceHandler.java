package com.mibetro.sandbox.service;

import android.os.Handler;
import android.os.Message;

final class ServiceHandler extends Handler {
    
    private MibetroService service;
    
    ServiceHandler(MibetroService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
