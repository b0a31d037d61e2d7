/*
 * Prepares icon loading for the apps marked active under a key. It drops stored packages that are
 * no longer installed and reports the remaining count. It then primes the application's shared
 * counters and callback fields with state 3 and posts one IconTaskRunnable per package to
 * mainHandler.
 */
package com.mibetro.sandbox;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.mibetro.sandbox.cache.AppStore;

import java.util.HashSet;
import java.util.Set;

final class PackageVerifyTask implements Runnable {
	final Mibetro app;
	private final String key;
	private final Integer progressCallbackKey; 
	private final Handler handler;
	private final int emptyMessageWhat;
	private final int state;
	private final Integer resultCallbackKey;
	
	PackageVerifyTask(Mibetro app, String key, Integer progressCallbackKey, Handler handler, Integer resultCallbackKey) {
		this.app = app;
		this.key = key;
		this.progressCallbackKey = progressCallbackKey;
		this.handler = handler;
		this.emptyMessageWhat = 7;
		this.state = 3;
		this.resultCallbackKey = resultCallbackKey;
	}
	
	@Override
	public final void run() {
		final PackageManager pm = Mibetro.appContext.getPackageManager();
		
		Set<String> selection = AppStore.getActiveApps(Mibetro.appContext, key);
		// The copy is pruned instead, so the set being iterated is never modified.
		Set<String> tempSelection = new HashSet<String>();
		tempSelection.addAll(selection);
		
		// drop packages that are no longer installed
		for(String packageName : selection) {
			try {
				pm.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e1) {
				tempSelection.remove(packageName);
			}
		}
		
		if(progressCallbackKey != null) {
			final Bundle progressBundle = new Bundle();
			
			progressBundle.putInt("progress_setup_key", tempSelection.size());
			
			Mibetro.sendMessage(handler, progressCallbackKey, progressBundle);
		}
		
		// nothing to load
		if(tempSelection.size() == 0) {
			// An empty selection sends message 7 to the caller's handler; the shared fields below
			// are still reset, with a count of zero.
			handler.sendEmptyMessage(emptyMessageWhat);
		}
		
		app.doneCallbackKey = state;
		app.uiHandler = handler;
		app.resultCallbackKey = resultCallbackKey;
		app.requestCounter.set(0);
		app.sequenceCounter.set(tempSelection.size());
		Mibetro.markAppsLoading(app);
		
		// Each runnable shares this task and the PackageManager and runs on mainHandler 15 ms
		// after posting.
		for(String packageName : tempSelection) {
			app.mainHandler.postDelayed(new IconTaskRunnable(this, pm, packageName), 15L);
		}
	}
}
