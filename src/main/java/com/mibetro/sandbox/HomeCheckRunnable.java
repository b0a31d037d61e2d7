package com.mibetro.sandbox;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Runs after the CaptureActivity component is enabled and checks whether this app is now the
 * default home.
 */
final class HomeCheckRunnable implements Runnable {

	private HomeCaptureClickListener listener;
	
	HomeCheckRunnable(HomeCaptureClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		final Intent homeIntent = new Intent(
				"android.intent.action.MAIN");
		homeIntent.addCategory("android.intent.category.HOME");
		homeIntent.addCategory("android.intent.category.DEFAULT");
		// Resolve the current default home activity
		ResolveInfo resolveInfo = listener.task.getPackageManager().resolveActivity(
				homeIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// if we already have mibetro set as the default, we're done
		if (resolveInfo.activityInfo.packageName
				.equals(listener.task.getPackageName())) {
			// This app is already the default home, so the animation stops and the task returns
			// RESULT_OK without extras.
			listener.task.howtoDrawable.stop();
			listener.task.setResult(Activity.RESULT_OK);
			listener.task.finish();
		} else {
			// Some other activity resolves as home, so capture is turned off before
			// HomeCaptureTask.startHomeChooser runs.
			listener.task.disableCaptureHome();
			listener.task.startHomeChooser();
		}
	}
}
