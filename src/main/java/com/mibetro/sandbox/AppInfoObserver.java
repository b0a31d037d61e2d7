/*
 * Relays each observed update to ApplicationInfo's handler by posting a UriCheckRunnable built
 * from this observer and the update data, so the check runs from that handler's queue rather than
 * inside notifyObservers.
 */
package com.mibetro.sandbox;

import java.util.Observable;
import java.util.Observer;

/**
 * Hands updates over to the ApplicationInfo handler.
 */
final class AppInfoObserver implements Observer {
    final ApplicationInfo applicationInfo;
    AppInfoObserver(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    @Override
    public final void update(Observable observable, Object data) {
        applicationInfo.handler.post(new UriCheckRunnable(this, data));
    }
}
