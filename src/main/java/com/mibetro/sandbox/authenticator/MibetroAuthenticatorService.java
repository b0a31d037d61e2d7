/*
 * Each bind creates a new MibetroAuthenticator for this service and returns its binder; the
 * service keeps no state between binds.
 */
package com.mibetro.sandbox.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Exposes MibetroAuthenticator (account type com.mibetro.sandbox.familyaccount) to the
 * AccountManager; declared with res/xml/authenticator.xml.
 */
public class MibetroAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new MibetroAuthenticator(this).getIBinder();
    }
}
