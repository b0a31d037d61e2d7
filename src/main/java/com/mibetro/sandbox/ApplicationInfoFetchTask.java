/*
 * Refreshes cached app metadata and the family's managed-app list on a background thread. It first
 * removes info for launcher apps that are no longer installed. It then POSTs the installed package
 * names to the app-info API, stores each returned JSON object in AppStore and in the app's
 * appInfoByPackage map, and broadcasts a sandbox refresh. Next it GETs the managed packages for
 * the room or a member, marks each package with no local state as active, and sends callbackWhat
 * to handler if any were added. Both requests run only while installed packages remain to be
 * queried.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.mibetro.sandbox.cache.AppStore;
import com.mibetro.sandbox.cache.HttpMethod;
import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.data.AppInfo;
import com.mibetro.sandbox.data.AppStatus;
import com.mibetro.sandbox.service.MibetroApi;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class ApplicationInfoFetchTask implements Runnable {
	private Mibetro app;
	private final String memberId;
	private final Handler handler;
	private final int callbackWhat;
	
	ApplicationInfoFetchTask(final Mibetro app, final String memberId, final Handler handler, final int callbackWhat) {
		this.app = app;
		this.memberId = memberId;
		this.handler = handler;
		this.callbackWhat = callbackWhat;
	}
	
	@Override
	public final void run() {
        final List<AppEntry> installedApps = AppStore.getInstalledApps(Mibetro.appContext);
        final List<AppEntry> cachedAppInfo = AppStore.getAppInfoList(Mibetro.appContext);
        
        // Read before the new time is written, so timeDiff measures from the previous run; 0 means
        // there was no earlier run.
        final Long lastUpdateUtc = app.prefs.getLong(app.getString(R.string.last_updated_utc_key), 0);
        
        final Long nowUtc = System.currentTimeMillis();
        
        // The new timestamp is committed before any request, so it advances even when the requests
        // below fail.
        app.prefsEditor.putLong(app.getString(R.string.last_updated_utc_key), nowUtc).commit();
        
        final Long timeDiff = nowUtc - lastUpdateUtc;
        
        // now get apps from launcher bundle
        Map<String, AppEntry> launcherAppInfo = Mibetro.loadLauncherApps();

        // launcher apps that are not in the installed list get their app info removed
        List<AppEntry> updatedAppInfo = new ArrayList<AppEntry>();
        updatedAppInfo.addAll(launcherAppInfo.values());
                
        // removeAll compares with AppEntry equality, so only launcher entries missing from the
        // installed list remain, and their stored info is removed below.
        updatedAppInfo.removeAll(installedApps);
        for(int i = 0; i < updatedAppInfo.size(); i++) {
        	final String packageName = updatedAppInfo.get(i).packageName;
        	Mibetro.removeAppInfo(app, packageName);
        }
        
        // Listeners are notified only when at least one entry was removed.
        if(updatedAppInfo.size() > 0) {
        	Mibetro.notifyAppsChanged(app);
        }
        
		// filter out apps already retrieved
		if(lastUpdateUtc != 0 && timeDiff < AppConstants.WEEK_MILLIS)
			installedApps.removeAll(cachedAppInfo);
		
        // If the last run was less than a week ago, cached apps were dropped just above, so only
        // new installs are sent. With no earlier run, or an older one, every installed package is
        // queried. An empty list skips both requests.
        final JSONArray applicationArray = new JSONArray();
    	if(installedApps.size() > 0) { 
	        try {
	    		for(AppEntry appEntryItem : installedApps) {
	    			applicationArray.put(appEntryItem.packageName);
	    		}
	
                final URL url;
                url = new URL(Mibetro.appContext.getString(R.string.application_info_api_url));
                
                // The body is the JSON array of package names; the returned bundle carries an
                // error flag and the raw result text.
                final Bundle appsResponse = MibetroApi.sendApiRequest(Mibetro.appContext, url, HttpMethod.POST, applicationArray.toString());
            	final boolean error = appsResponse.getBoolean("error");
            	final String result = appsResponse.getString("result");
    	
            	final JSONTokener tokener = new JSONTokener(result);
				// The cast expects a top-level object keyed by package name.
				final JSONObject application = (JSONObject) tokener.nextValue();
                
				if (!error) {
	                // loop over apps and store DB JSON in cache
	                // ok to fail
	                for(int i = 0; i < applicationArray.length(); i++) {
	                	// A missing key throws JSONException for that package only, so the
	                	// remaining packages are still cached.
	                	try {
	                		String packageName = applicationArray.getString(i);
		                	final JSONObject appInfo = application.getJSONObject(packageName);
		                    AppStore.insertAppInfo(Mibetro.appContext, appInfo);
		                    
		                    AppInfo entry = new AppInfo(Mibetro.appContext, appInfo.toString());
		                    // The map is keyed by the package name parsed from the stored JSON,
		                    // not by the requested name.
		                    app.appInfoByPackage.put(entry.packageName, entry);
	                	} catch (JSONException e) {
	                		// thrown when there's no entry for this app, OK to fail
	                	}
	                }
	                
	                // tell sandbox to refresh
			        final Intent appInfoIntent = new Intent("com.mibetro.sandbox.SANDBOX_REFRESH");
			        app.sendBroadcast(appInfoIntent);
				}                
	        } catch (JSONException e) {
				// JSON errors are printed, and any other exception from the lookup is swallowed,
				// so the member request below still runs.
				e.printStackTrace();
	        } catch (Exception e) {
	        	// other failures are ignored
	        }
	        
			try {
			    // the room and the members use different endpoints
				String url = app.getString(R.string.family_api_url) + app.prefs.getString(app.getString(R.string.family_id_key), "");
				// Example: memberId "family_room" appends "/room/" to the base URL plus family id,
				// while memberId "7" appends "/member/7/application/".
				if(memberId.compareTo("family_room") == 0) {
					url = url + "/room/";
				} else {
					url = url + "/member/" + memberId + "/application/";
				} 
				
				URL getUrl = new URL(url);
				boolean updateLocalStatus = false;
				
				Bundle response = MibetroApi.sendApiRequest(Mibetro.appContext, getUrl, HttpMethod.GET, "");
				boolean error = response.getBoolean("error");
	            String result = response.getString("result");
	        
	            if(!error) {
	                final JSONTokener tokener = new JSONTokener(result);
	                // get toplevel object
	    			final JSONArray updateList = new JSONArray(tokener);
	                            
	    			// The response must be a top-level JSON array of package name strings.
	    			for(int i = 0; i < updateList.length(); i++) {
	                    String packageName = updateList.getString(i);
	    	            
	                    // Only packages with no local state are switched to active; an existing
	                    // status is left unchanged.
	                    AppStatus localStatus = AppStore.getAppState(Mibetro.appContext, memberId, packageName);
	                    switch(localStatus) {
	                    case UNDEFINED:
	                        // new app to manage, set Active
	    		        	if(!updateLocalStatus)
	    		        		updateLocalStatus = true;
	    		        	AppStore.setAppActive(Mibetro.appContext, memberId, packageName);
	                        break;
	                        
	    				default:
	    					// no-op
	    					break;
	                    }
	                }
	            }
	            
	            // got new apps to display
	            if(updateLocalStatus) {
	            	// The empty bundle only signals that new apps exist; it is sent once, however
	            	// many packages were added.
	            	Mibetro.sendMessage(handler, callbackWhat, new Bundle());
	
	            }
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
    	}
	}
}
