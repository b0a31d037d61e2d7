/*
 * Enables the app's CaptureActivity component with DONT_KILL_APP, so the running process is not
 * stopped, then posts HomeCaptureRunnable to the task's handler 25 ms later; unlike
 * HomeCaptureClickListener, no check of the current default home is made before the chooser opens.
 */
package com.mibetro.sandbox;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.View;

final class EnableCaptureClickListener implements View.OnClickListener {

	final HomeCaptureTask task;
	
	EnableCaptureClickListener(HomeCaptureTask task) {
		this.task = task;
	}
	
	@Override
	public final void onClick(View view) {
		final PackageManager pm = task.getPackageManager();
		String classPath = CaptureActivity.class.getCanonicalName();
		ComponentName component = new ComponentName(task.getPackageName(),
				classPath);
		pm.setComponentEnabledSetting(component,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		task.handler.postDelayed(new HomeCaptureRunnable(this), 25);
	}
}
