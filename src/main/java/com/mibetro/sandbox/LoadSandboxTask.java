/*
 * Loads the child-facing sandbox: in the background it sets allowedPackages and a fresh AppCatalog
 * from the active "family_room" apps and starts Mibetro's app-info fetch on the activity's
 * handler; on the UI thread it sorts the catalog, builds and refreshes the adapters and switches
 * to the saved view.
 */
package com.mibetro.sandbox;

import android.os.AsyncTask;

import com.mibetro.sandbox.cache.AppStore;
import com.mibetro.sandbox.data.AppCatalog;

import java.util.Set;

final class LoadSandboxTask extends AsyncTask<Object, Object, Object> {

	private SandboxActivity activity;

	LoadSandboxTask(SandboxActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		// Set allowed packages to stored prefs
		final Set<String> mibetroApps = AppStore.getActiveApps(
				SandboxActivity.appContext, "family_room");
		activity.allowedPackages = mibetroApps;

		final AppCatalog appMap = new AppCatalog(
				activity.mibetroApp.appInfoByPackage);
		appMap.clear();
		for (final String appPackageName : mibetroApps) {
			appMap.addEntry(appPackageName);
		}
		activity.dataSource = appMap;
		activity.mibetroApp.fetchAppInfoAsync(activity.handler, "family_room");

		return null;
	}

	@Override
	protected final void onPostExecute(final Object results) {
		// Populate the views
		 activity.dataSource.sortAndPinDefaults();
		SandboxActivity.createAdapters(activity);
		activity.refreshAdapters();

		// Get the saved view selection from preferences
		int sandboxViewSelection = activity.prefs.getInt(
				activity.getString(R.string.sandbox_view_selection_key),
				0);
		// With no saved sandbox_view_selection_key the view index passed is 0.
		activity.switchView(sandboxViewSelection);
	}
}
