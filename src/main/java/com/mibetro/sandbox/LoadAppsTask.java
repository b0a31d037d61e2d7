/*
 * Rebuilds the SandboxManagement app catalog from the apps stored as active for "family_room" and
 * redraws the screen. In the background it stores the active set in selectedPackages, fills a
 * fresh AppCatalog over the shared appInfoByPackage map and starts Mibetro's info fetch on the
 * screen's handler; onPostExecute then sorts the catalog, handles first launch, resets adapters
 * and clears the loading state.
 */
package com.mibetro.sandbox;

import android.os.AsyncTask;
import android.view.View;

import com.mibetro.sandbox.cache.AppStore;
import com.mibetro.sandbox.data.AppCatalog;

final class LoadAppsTask extends AsyncTask<Object, Object, Object> {

    private SandboxManagement management;

    LoadAppsTask(SandboxManagement management) {
        this.management = management;
    }
    
    @Override
    protected final Object doInBackground(Object... params) {
        // The launcher apps are loaded only while launcherAppsLoaded is unset.
        if (!this.management.mibetro.launcherAppsLoaded) {
            this.management.mibetro.loadLauncherAppsAsync(this.management.handler,
                                                        1, null, null);
        }
    
        management.selectedPackages = AppStore.getActiveApps(management.context,
                                                            "family_room");
    
        // Create appCatalog (AppEntry map) from selectedPackages set
        final AppCatalog appMap = new AppCatalog(
                management.mibetro.appInfoByPackage);
        appMap.clear();
        for (final String appPackageName : management.selectedPackages) {
            appMap.addEntry(appPackageName);
        }
        management.appCatalog = appMap;
        management.mibetro.fetchAppInfoAsync(this.management.handler, "family_room");
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
		synchronized (management.appCatalog) {
			management.appCatalog.sortAndPinDefaults();
		}

		// A missing key defaults to true, so the first run enters here and commits false before
		// the size check.
		if (management.prefs.getBoolean(
				management.getString(R.string.first_launch_key), true)) {
			// Set the preference to false - we've launched the app before
			management.prefsEditor.putBoolean(
					management.getString(R.string.first_launch_key), false)
					.commit();
			// A catalog of fewer than five apps shows the help button: four apps shows it, five
			// leaves it as it was.
			if (management.appCatalog.size() < 5) {
				management.helpButton.setVisibility(View.VISIBLE);
			}
		}

		SandboxManagement.resetAppAdapter(management);
		SandboxManagement.notifyAppsChanged(management);
		management.refreshGridLayout();
    

		SandboxManagement.clearLoading(management);
	}
}
