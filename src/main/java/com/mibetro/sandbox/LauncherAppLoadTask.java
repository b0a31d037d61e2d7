/*
 * Finds launchable packages that are not yet in the app's appInfoByPackage map, then loads them at
 * once or schedules per-package status work. Packages come from a PackageManager query for main
 * launcher activities, minus this app and anything already known. With state -10 it builds the
 * entries synchronously, merges them into the map and messages mainHandler. Otherwise it reports
 * the count to the caller, primes the shared counters and callback fields on the application, and
 * posts one StatusTaskRunnable per package to mainHandler.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;

import com.mibetro.sandbox.cache.AppStore;
import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.data.AppInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LauncherAppLoadTask implements Runnable {
	final Mibetro app;
	private final int state;
	private final Integer progressCallbackKey;
	private final Handler handler;
	private final Integer resultCallbackKey;
	
	LauncherAppLoadTask(Mibetro app, int state, Integer progressCallbackKey, Handler handler, Integer resultCallbackKey) {
		this.app = app;
		this.state = state;
		this.progressCallbackKey = progressCallbackKey;
		this.handler = handler;
		this.resultCallbackKey = resultCallbackKey;
	}
	
	@Override
	public final void run() {
		// get packageManager once; it is used in the loops below
		final PackageManager pm = Mibetro.appContext.getPackageManager();
		
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);		

        final List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
        // The set collapses a package that exposes several launcher activities into a single
        // entry.
        final Set<String> launcherApps = new HashSet<String>();
                        
        for (ResolveInfo info : list) {
        	launcherApps.add(info.activityInfo.packageName);
        }
        
        launcherApps.remove(app.getPackageName());
        
    	// remove anything already processed
    	launcherApps.removeAll(app.appInfoByPackage.keySet());
    	
    	// terminating branch
        if(state == -10) {
        	final Map<String, AppEntry> appInfoList = new HashMap<String, AppEntry>();
        	
            for(String packageName : launcherApps) { 
	            try {
	            	// getApplicationInfo requires a catch for exceptions
	            	AppInfo appInfo = AppStore.getAppInfo(Mibetro.appContext, packageName);
	        		// A cached AppInfo is preferred; otherwise the label, icon and launch intent
	        		// are read from PackageManager.
	        		if(appInfo != null) {
	        			appInfoList.put(packageName, appInfo);
	        			
	        		} else {        		
		                // Throws NameNotFoundException if the package was removed after the
		                // launcher query.
		                final android.content.pm.ApplicationInfo pmAppInfo = pm.getApplicationInfo(packageName, 0);
		                final AppEntry entry;

		            	entry = new AppEntry();
		            	
		            	entry.packageName = packageName;
		            	entry.label = pm.getApplicationLabel(pmAppInfo).toString();
		            	entry.icon = pmAppInfo.loadIcon(pm);
		            	entry.intent = pm.getLaunchIntentForPackage(packageName);
		            	
		            	appInfoList.put(packageName, entry);
	        		}
	            } catch (PackageManager.NameNotFoundException e) { 
	            	// the package is skipped
	            }
            }

        	// Entries are merged only after the loop, so the shared map changes once per run.
        	app.appInfoByPackage.putAll(appInfoList);
            Mibetro.sendMessage(app.mainHandler, 8, null);
            return;
        }

        if(progressCallbackKey != null) {
			final Bundle progressBundle = new Bundle();
        	
			// Tells the caller how many packages will be processed; for example, 12 new launcher
			// apps give progress_setup_key 12.
			progressBundle.putInt("progress_setup_key", launcherApps.size());
			
			Mibetro.sendMessage(handler, progressCallbackKey, progressBundle);
        }

        // These shared fields are all set before any runnable is posted, so the runnables see this
        // run's handler, keys and counts.
        app.doneCallbackKey = state;
        app.uiHandler = handler;
        app.resultCallbackKey = resultCallbackKey;
        app.requestCounter.set(0);
        // sequenceCounter starts at the number of packages to handle, and requestCounter starts at
        // zero.
        app.sequenceCounter.set(launcherApps.size());
        Mibetro.markAppsLoading(app);
        
        // With no new packages, message 7 goes straight to mainHandler and no work is posted.
        if(app.sequenceCounter.get() == 0) {
        	Mibetro.sendMessage(app.mainHandler, 7, new Bundle());
        } else {
        	for(String packageName : launcherApps) {
        		// Each package gets its own runnable, posted 15 ms later, sharing this task and
        		// the PackageManager.
        		app.mainHandler.postDelayed(new StatusTaskRunnable(this, pm, packageName), 15L);
        	}
        }
	}
}
