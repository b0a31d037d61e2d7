package com.mibetro.sandbox;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mibetro.sandbox.cache.AppStore;
import com.mibetro.sandbox.data.AppInfo;

/**
 * Adds or replaces one AppInfo in the shared map for the package named in the intent extras.
 */
final class AddAppRunnable implements Runnable {

	private PackageChangeReceiver owner;
	private final Intent intent;

	AddAppRunnable(PackageChangeReceiver owner, Intent intent) {
		this.owner = owner;
		this.intent = intent;
	}
	
	@Override
	public final void run() {
		final Bundle extras = intent.getExtras();
		final String packageName = extras.getString("package_name");

		AppInfo appInfo;
		try {
			appInfo = AppStore.getAppInfo(Mibetro.appContext,
					packageName);
			// The key is appInfo.packageName, not the raw extra. A row already deleted (the app
			// removed again, or dropped by the room's fetch) gives null: nothing to add.
			if (appInfo != null) {
				owner.mibetro.appInfoByPackage.put(appInfo.packageName,
						appInfo);
			}
		} catch (final PackageManager.NameNotFoundException e) {
			// Package is no longer installed
		}
	}
}
