/*
 * Builds an account-setup request from the stored selection JSON, the launcher's installed apps
 * and details of the device. It posts the request to the login endpoint. On a usable reply it
 * registers the account, saves the returned email and id in preferences, and marks the returned
 * room packages active. The handler gets a loading message just before the request, then one
 * success or error message from the finally block. A parsing, URL or other failure posts a toast
 * through the handler and makes that final message the error one.
 */
package com.mibetro.sandbox;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.mibetro.sandbox.authenticator.AuthenticatorActivity;
import com.mibetro.sandbox.cache.AppStore;
import com.mibetro.sandbox.cache.HttpMethod;
import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.service.MibetroApi;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class AccountSetupTask implements Runnable {

	private Mibetro mibetro;
	private final Handler handler;
	/**
	 * Message codes sent through Mibetro.sendMessage; they are fixed in the constructor, not
	 * passed in.
	 */
	private final int successCode;
	private final int errorCode;
	private final int loadingCode;

	AccountSetupTask(Mibetro mibetro, Handler handler) {
		this.mibetro = mibetro;
		this.handler = handler;
		this.successCode = 13;
		this.errorCode = 15;
		this.loadingCode = 12;
	}

	public final void run() {
		// These keep their defaults if an exception comes before the reply is read, so finally
		// then sends the error code with this empty bundle.
		Boolean error = false;
		String result = null;
		Bundle data = new Bundle();
		try {
			// The stored selection must be a JSON object; an empty string or another JSON value
			// fails the parse or the cast below and ends in a catch block.
			String selectionData = mibetro.prefs.getString(mibetro.getString(R.string.account_selection_key), "");
			JSONArray installedAppsJSON = new JSONArray();
			Map<String, AppEntry> appsMap = Mibetro.loadLauncherApps();
			Set<String> appnames = appsMap.keySet();

			// Each launcher entry becomes an object with its label as name and its map key as
			// package_name.
			for(String appname: appnames) {
				JSONObject appObject = new JSONObject();
				appObject.put("name", appsMap.get(appname).label.toString());
				appObject.put("package_name", appname);
				installedAppsJSON.put(appObject);
			}

			// Every launcher package is stored locally before the request, so this happens even
			// when the login later fails.
			AppStore.insertAppsIfAbsent(Mibetro.appContext, appnames);

			JSONObject setupData = (JSONObject) new JSONTokener(selectionData).nextValue();
			setupData.put("applications", installedAppsJSON);

			/* Add device */

			String android_id = Settings.Secure.getString(Mibetro.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			String carrier = android.os.Build.BRAND;
			String manufacturer = android.os.Build.MANUFACTURER;
			String model = android.os.Build.MODEL;
			JSONObject deviceObject = new JSONObject();
			deviceObject.put("android_id", android_id);
			deviceObject.put("android_push_id", "");
			deviceObject.put("android_version", android.os.Build.VERSION.RELEASE);
			deviceObject.put("name", "");
			deviceObject.put("manufacturer", manufacturer);
			deviceObject.put("carrier", carrier);
			deviceObject.put("model", model);

			setupData.put("device", deviceObject);

			final String login_url = mibetro.getString(R.string.family_api_url) + "login/";
			Bundle loadingData = new Bundle();
			// Tells the handler a request is in flight just before the blocking network call; the
			// bundle carries nothing.
			Mibetro.sendMessage(handler, loadingCode, loadingData);
			// The returned bundle replaces data, so the final message carries the API's error flag
			// and raw result.
			data = MibetroApi.sendApiRequest(Mibetro.appContext, new URL(login_url), HttpMethod.POST, setupData.toString());

			error = data.getBoolean("error");
			result = data.getString("result");

			// A null result counts as failure even when the error flag is false, the same test
			// used in finally.
			if(!error && result != null) {
				JSONObject responseObject = (JSONObject) new JSONTokener(result).nextValue();

				String mibetroID = responseObject.getString("family_id");
				String mibetroPrimaryEmail = responseObject.getString("email");
				AuthenticatorActivity.addFamilyAccount(mibetro.getApplicationContext(), mibetroPrimaryEmail, mibetroID);

				mibetro.prefsEditor.putString(mibetro.getString(R.string.family_primary_email), mibetroPrimaryEmail);
				mibetro.prefsEditor.putString(mibetro.getString(R.string.family_id_key), mibetroID);
				// Logged-in is committed with loaded set to false before the room list is read, so
				// a missing or non-array room field leaves the account logged in but not loaded.
				mibetro.prefsEditor.putBoolean(mibetro.getString(R.string.account_loggedin_key), true);
				mibetro.prefsEditor.putBoolean(mibetro.getString(R.string.account_loaded_key), false);
				mibetro.prefsEditor.commit();

				// A room value that is not an array throws ClassCastException here, which its own
				// catch turns into a parse-error toast.
				JSONArray roomData = (JSONArray) responseObject.get("room");
				List<String> familyRoomApps = new ArrayList<String>();
				for(int i = 0; i < roomData.length(); i++) {
					String familyRoomPackage = roomData.getString(i);
					familyRoomApps.add(familyRoomPackage);
				}
				AppStore.setAppsActive(Mibetro.appContext, "family_room", familyRoomApps);
				mibetro.prefsEditor.putBoolean(mibetro.getString(R.string.account_loaded_key), true);
				mibetro.prefsEditor.commit();
			}
		}
		catch (JSONException jsone) {
			jsone.printStackTrace();
			// Toasts go through handler.post so they are shown on the handler's thread.
			handler.post(() -> Toast.makeText(Mibetro.appContext, "There was a problem setting up your account", Toast.LENGTH_LONG).show());
			error = true;
		}
		catch (MalformedURLException mue) {
			mue.printStackTrace();
			handler.post(() -> Toast.makeText(mibetro.getApplicationContext(), "Error syncing installed apps to Playnest servers", Toast.LENGTH_SHORT).show());
			error = true;
		}
		catch(ClassCastException cce) {
			handler.post(() -> Toast.makeText(mibetro.getApplicationContext(), "Problem parsing response from server", Toast.LENGTH_SHORT).show());
			error = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			handler.post(() -> Toast.makeText(Mibetro.appContext, "There was a problem setting up your account", Toast.LENGTH_LONG).show());
			error = true;
		}
		finally {
			// A null result without any exception also ends up here as an error.
			if(error || result == null)
				Mibetro.sendMessage(handler, errorCode, data);
			else
				Mibetro.sendMessage(handler, successCode, data);
		}
	}
}
