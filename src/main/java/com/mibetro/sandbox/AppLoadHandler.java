/*
 * Collects the app loaders' replies through counters and flags shared on Mibetro. A reply of code
 * 6 or 7 is passed straight on to uiHandler. Once requestCounter has caught up with
 * sequenceCounter, the load counts as finished and uiHandler gets doneCallbackKey with an empty
 * bundle. The counters are advanced elsewhere; this class only reads and resets them.
 */
package com.mibetro.sandbox;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * The application's main-thread handler: it counts the app loaders' replies and tells the screen
 * that started the load when all have answered.
 */
final class AppLoadHandler extends Handler {

	private Mibetro mibetro;

	AppLoadHandler(Mibetro mibetro) {
		this.mibetro = mibetro;
	}

	/**
	 * Codes 6 and 7 forward each reply as resultCallbackKey and send doneCallbackKey once
	 * requestCounter reaches sequenceCounter. Only 7 also sets launcherAppsLoaded; only 6 checks
	 * under a lock.
	 */
	public final void handleMessage(Message msg) {
		// getData creates an empty bundle when none was set, so data is never null.
		Bundle data = msg.getData();

		switch(msg.what) {
		case 6:
			Mibetro.sendMessage(mibetro.uiHandler, mibetro.resultCallbackKey, data);

			synchronized(mibetro.requestCounter) {
				/* once all outstanding requests have answered, reset the counter and notify */
				if(mibetro.requestCounter.get() >= mibetro.sequenceCounter.get()) {
					// -1 keeps the check false while sequenceCounter is zero or more. Example:
					// with sequenceCounter 3, the reply that finds requestCounter at 3 sends the
					// done message, and later replies see -1 and send nothing.
					mibetro.requestCounter.set(-1);
					mibetro.lastSyncTime = System.currentTimeMillis();
					mibetro.appsLoaded = true;
					Mibetro.sendMessage(mibetro.uiHandler, mibetro.doneCallbackKey, new Bundle());
				}
			}
			break;

		case 7:
			Mibetro.sendMessage(mibetro.uiHandler, mibetro.resultCallbackKey, data);

			/* once all outstanding requests have answered, reset the counter and notify */
			if(mibetro.requestCounter.get() >= mibetro.sequenceCounter.get()) {
				mibetro.requestCounter.set(-1);
				mibetro.lastSyncTime = System.currentTimeMillis();
				mibetro.appsLoaded = true;
				mibetro.launcherAppsLoaded = true;
				Mibetro.sendMessage(mibetro.uiHandler, mibetro.doneCallbackKey, new Bundle());
			}
			break;
                    
                // Sets both flags without notifying uiHandler or touching the counters.
                case 8:
                        mibetro.appsLoaded = true;
                        mibetro.launcherAppsLoaded = true;
			break;
		}
	}
}
