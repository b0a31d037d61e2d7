/*
 * Applies messages to the SandboxManagement screen on the handler's thread; codes without a case
 * are ignored.
 */
package com.mibetro.sandbox;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Message codes: 0 app removed, 1 timing, 2 package added, 3 and 4 refresh, 9 notifyAppsChanged,
 * 10 share result.
 */
final class SandboxManagementHandler extends Handler {

	private SandboxManagement management;

	SandboxManagementHandler(SandboxManagement management) {
		this.management = management;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case (1): {
			// Milliseconds since launchTime, cast to int for the analytics value; a launchTime
			// 1500 ms ago reports 1500.
			int duration = (int) (System.currentTimeMillis()
					- management.launchTime);
			management.mibetro.analyticsTracker.trackEvent(
					"Timing", "Load Manage", "Duration", duration);
		}
			break;

		case (2): {
			String packageName = msg.getData().getString(
					"package_name");

			// Only packages in selectedPackages enter the catalog, but notifyAppsChanged runs either way.
			if (management.selectedPackages.contains(packageName)) {
				management.appCatalog.addEntry(packageName);
			}
			SandboxManagement.notifyAppsChanged(management);
		}
			break;

		// Codes 0 and 3 fall through to one loadApps call and 4 makes the same call in its own
		// block, so all three behave alike.
		case (0):
		case (3):
			management.loadApps();
			break;

		case (4): {
			management.loadApps();
		}
			break;

		case (9):
			SandboxManagement.notifyAppsChanged(management);
			break;

		case (10):
			// A missing success flag reads as false and shows the error toast.
			if (msg.getData().getBoolean("success")) {
				management.mibetro.analyticsTracker.trackEvent(
						"Manage", "Share Application", "Facebook", 1);
				Toast
						.makeText(management.context,
								"Message posted", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(management.context,
						"Error posting to Facebook", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}
}
