/*
 * Handles a package being installed. It records the package in AppStore at once, then, on a worker
 * thread, posts the package's label and name to the family's application endpoint. If that
 * succeeds, it stores the application object the server returns, broadcasts APP_UPDATED with the
 * package name, fetches the family's room list, marks every room in UNDEFINED state as active, and
 * broadcasts SANDBOX_UPDATED. A JSON, URL or package-lookup failure is printed and stops the
 * remaining steps. An error bundle from either request also ends the thread without the later
 * broadcasts.
 */
package com.mibetro.sandbox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mibetro.sandbox.R;
import com.mibetro.sandbox.cache.AppStore;
import com.mibetro.sandbox.cache.HttpHelper;
import com.mibetro.sandbox.cache.HttpMethod;
import com.mibetro.sandbox.data.AppStatus;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PackageInstalledReceiver extends BroadcastReceiver {
    
    private MibetroService service;
    
    PackageInstalledReceiver(final MibetroService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The package: URI's scheme-specific part is the bare package name.
        String changedPackageName = intent.getData().getSchemeSpecificPart();
        // recorded as installed, or ApplicationInfoFetchTask drops its entry as uninstalled
        AppStore.insertAppIfAbsent(service.context, changedPackageName);

        // Built on the broadcast thread from the family API base and the stored family id.
        // Example: base B and family id 7 give B7/application/; with no stored id the URL is
        // B/application/.
        String familySyncURL = service.getString(R.string.family_api_url) + service.prefs.getString(service.getString(R.string.family_id_key), "") + "/application/";

        // the server calls block, so they run off the main thread that delivers the broadcast
        new Thread(() -> {
    	Bundle resultBundle;
    	try {
    		URL familySyncURLObject = new URL(familySyncURL);
            JSONObject jsonApp = new JSONObject();
            
            PackageManager packageManager = service.context.getPackageManager();
            // Throws NameNotFoundException when the package is already gone by the time the thread
            // runs, which ends the thread before any request.
            String appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(changedPackageName, 0)).toString();
            
            jsonApp.put("name", appName);
            jsonApp.put("package_name", changedPackageName);
            
            // Unlike MibetroApi.sendApiRequest, this call adds no token or version parameters.
            resultBundle = HttpHelper.sendRequest(familySyncURLObject, HttpMethod.POST, jsonApp.toString());
            
            Boolean error = resultBundle.getBoolean("error");
            String result = resultBundle.getString("result");
            if (!error){
                JSONObject jsonResponse = null;
                // A result that is not valid JSON throws JSONException, which jumps to the outer
                // catch.
                try {
                    jsonResponse = new JSONObject(result);
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }
                
            	// The server's application object is stored as returned; a response without it
            	// throws JSONException and stops here.
            	JSONObject versionJSON = jsonResponse.getJSONObject("application");
            	AppStore.insertAppInfo(service.context, versionJSON);
            	
            	// Sent before the room sync, so listeners hear about the app even if the room
            	// request then fails.
            	Intent installIntent = new Intent("com.mibetro.sandbox.APP_UPDATED");
        		installIntent.putExtra("package_name", changedPackageName);
        		service.sendBroadcast(installIntent);

    	        // Set the family rooms that are still in undefined state to active
                String familyUrl = service.getString(R.string.family_api_url) + service.prefs.getString(service.getString(R.string.family_id_key), "");
            	String familyRoomSyncURL = familyUrl + "/room/";
            	
        		URL familyRoomSyncURLObject = new URL(familyRoomSyncURL);
        		
            	resultBundle = HttpHelper.sendRequest(familyRoomSyncURLObject, HttpMethod.GET, "");
            	
            	error = resultBundle.getBoolean("error");
                result = resultBundle.getString("result");
                if (!error){
                	// Entries are read as strings, and each one is used as a key under the
                	// family_room state group.
                	JSONArray roomList = new JSONArray(result);
                	
                	for (int i=0; i<roomList.length(); i++){
                		String currentRoom = roomList.getString(i);
                        AppStatus appState = AppStore.getAppState(service.context, "family_room", currentRoom); 
	                	// Only UNDEFINED changes; ACTIVE and BLOCKED rooms keep the state already
	                	// set.
	                	switch(appState) { 
	
		                	case UNDEFINED: {
		                		AppStore.setAppActive(service.context, "family_room", currentRoom);
		                		break;
		                	}
		                	case ACTIVE:
		                	case BLOCKED:
		                		break;
	                	}
                	}
                	// Sent only when both requests succeeded and every room was checked.
                	service.sendBroadcast(new Intent("com.mibetro.sandbox.SANDBOX_UPDATED"));
                	return;
            	}
            }
    	} catch (JSONException e){
    		e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        }).start();
    }
}
