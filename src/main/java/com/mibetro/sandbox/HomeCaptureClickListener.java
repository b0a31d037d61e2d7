/*
 * Enables CaptureActivity with DONT_KILL_APP, then posts HomeCheckRunnable to the task's handler
 * after 25 ms; that runnable finishes the task with RESULT_OK when this app already resolves as
 * default home, and otherwise disables capture and opens the home chooser.
 */
package com.mibetro.sandbox;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.View;

final class HomeCaptureClickListener implements View.OnClickListener {

	final HomeCaptureTask task;
	
	HomeCaptureClickListener(HomeCaptureTask task) {
		this.task = task;
	}
	
	@Override
	public final void onClick(View view) {
		final PackageManager pm = task.getPackageManager();
		final String classPath = CaptureActivity.class.getCanonicalName();
		final ComponentName component = new ComponentName(task.getPackageName(),
				classPath);
		pm.setComponentEnabledSetting(component,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		task.handler.postDelayed(new HomeCheckRunnable(this), 25);
	}
}
