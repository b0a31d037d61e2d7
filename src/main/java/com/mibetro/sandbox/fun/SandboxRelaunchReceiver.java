/*
 * When a broadcast arrives while the feature activity is inactive and the guard is not suppressed,
 * it brings back SandboxActivity with the broadcast's extras and finishes the feature activity.
 */
package com.mibetro.sandbox.fun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mibetro.sandbox.SandboxActivity;

final class SandboxRelaunchReceiver extends BroadcastReceiver {
	private FunBase activity;
	
	SandboxRelaunchReceiver(FunBase activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (!activity.active && !SandboxActivity.isGuardSuppressed()) {
			activity.prepareRelaunch();
			Intent launchIntent = new Intent(activity.appContext, SandboxActivity.class);
			// NEW_TASK is what allows startActivity from a context that is not an Activity.
			// CLEAR_TOP with SINGLE_TOP clears anything above an existing SandboxActivity and
			// hands it the intent instead of making a new one.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | 
									 Intent.FLAG_ACTIVITY_CLEAR_TOP | 
									 Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.putExtras(intent.getExtras());
			activity.appContext.startActivity(launchIntent);
			activity.finish();
		}
	}
	
}
