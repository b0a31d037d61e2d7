/*
 * Records the package being installed by an AppInstaller once a package broadcast names it, then
 * deletes the temporary public APK. The record is a JSON object stored as one string in the
 * private MIBETRO_PREFS file under the installed_apps_key resource, with a "mibetro_apps" array of
 * package names. The installer is finished only after the APK file is deleted; a failed delete is
 * logged and leaves it open.
 */
package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AppInstalledReceiver extends BroadcastReceiver {

	private AppInstaller installer;

	AppInstalledReceiver(AppInstaller installer) {
		this.installer = installer;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {

		final Uri data = intent.getData();
		// The package name is the scheme-specific part of the data URI: package:com.example.game
		// gives com.example.game.
		final String installedPackageName = data.getSchemeSpecificPart();

		if (installedPackageName.compareTo(installer.packageName) == 0) {

			final SharedPreferences prefs = context.getSharedPreferences(
					"MIBETRO_PREFS", Context.MODE_PRIVATE);
			final Editor editor = prefs.edit();
			final String storedAppList = prefs.getString(
					context.getString(R.string.installed_apps_key), "");

			try {
				JSONObject appList;
				// The default of an empty string means nothing is stored yet, so a new one-element
				// list is built instead of parsing.
				if (storedAppList.compareTo("") != 0) {
					appList = new JSONObject(storedAppList);
					final JSONArray installedApps = appList
							.getJSONArray("mibetro_apps");
					final int length = installedApps.length();
					boolean found = false;

					// The loop scans every entry without stopping early; any match skips the
					// append, so a package is never listed twice.
					for (int i = 0; i < length; i++) {
						final String thisPackageName = installedApps
								.getString(i);
						if (thisPackageName.compareTo(installedPackageName) == 0) {
							found = true;
						}
					}

					if (!found) {
						installedApps.put(installedPackageName);
						appList.put("mibetro_apps", installedApps);
					}
				} else {
					final JSONArray installedApps = new JSONArray();
					installedApps.put(installedPackageName);
					appList = new JSONObject();
					appList.put("mibetro_apps", installedApps);
				}

				editor.putString(
						context.getString(R.string.installed_apps_key),
						appList.toString());
				editor.commit();
			} catch (final JSONException e) {
				// Reached when the stored text is not valid JSON or lacks the mibetro_apps array;
				// nothing is committed, but APK cleanup below still runs.
				Log.d("App Installed", "Error adding:"
						+ installedPackageName + " to list of installed apps");
				e.printStackTrace();
			}

			final File mibetroFilesDir = installer.context.getFilesDir();
			final File publicApkFile = new File(mibetroFilesDir,
					installer.publicApkName);

			if (!publicApkFile.delete()) {
				Log.d("AppInstaller",
						"Failed to delete temporary public apk post installation: "
								+ installer.publicApkName);
			} else {
				Log.d("AppInstaller", "Post-Install delete successful");
				installer.finish();
			}
		}
	}
}
