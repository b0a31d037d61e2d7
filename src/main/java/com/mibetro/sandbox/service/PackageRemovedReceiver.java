/*
 * Undoes the install bookkeeping when a package is removed. It drops the package from AppStore,
 * clears its family_room state and its stored application info, then broadcasts SANDBOX_UPDATED.
 * All of this runs on the thread that delivers the broadcast, with no server call.
 */
package com.mibetro.sandbox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mibetro.sandbox.cache.AppStore;

final class PackageRemovedReceiver extends BroadcastReceiver {

    private MibetroService service;
    
    PackageRemovedReceiver(final MibetroService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The package: URI's scheme-specific part is the bare package name, the key used by all
        // three store calls.
        String changedPackageName = intent.getData().getSchemeSpecificPart();
        
        // Remove the application
        AppStore.deleteApp(service.context, changedPackageName);
        
        // Remove the family room state of the application
        AppStore.removeAppState(service.context, "family_room", changedPackageName);

        // Remove application info
        AppStore.deleteAppInfo(service.context, changedPackageName);
        
        // Send broadcast that Sandbox has changed
        Intent updateIntent = new Intent("com.mibetro.sandbox.SANDBOX_UPDATED");
        // Sent only after all three store calls have returned.
        service.sendBroadcast(updateIntent);
    }
}
