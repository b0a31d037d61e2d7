package com.mibetro.sandbox.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps one MibetroSyncAdapter in a static field, shared by every instance of this service.
 */
public class MibetroSyncService extends Service {

    private static MibetroSyncAdapter syncAdapter = null;
    private static final Object LOCK = new Object();

    /**
     * <p>Only instantiate the sync adapter if necessary.</p>
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    public void onCreate() {
        synchronized (LOCK) {
            // The lock makes sure that only one adapter is ever built, even if onCreate runs on
            // more than one instance at once.
            if (syncAdapter == null) {
                syncAdapter = new MibetroSyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android calls onCreate before onBind, so syncAdapter is already set here.
        return syncAdapter.getSyncAdapterBinder();
    }
}
