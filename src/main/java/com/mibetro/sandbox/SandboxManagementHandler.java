package com.mibetro.sandbox;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Message codes: 1 timing, 2 package added, 3 and 4 refresh, 9 access$1300, 10 share result.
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
			int duration = (int) (management.launchTime - System
					.currentTimeMillis());
			management.mibetroApp.analyticsTracker.trackEvent(
					"Timing", "Load Manage", "Duration", duration);
		}
			break;

		case (2): {
			String packageName = msg.getData().getString(
					"package_name");

			// Only packages in allowedPackages enter the catalog, but access$1300 runs either way.
			if (management.allowedPackages.contains(packageName)) {
				management.appCatalog.addEntry(packageName);
			}
			SandboxManagement.access$1300(management);
		}
			break;

		case (3):
			management.refresh();
			break;

		case (4): {
			management.refresh();
		}
			break;

		case (9):
			SandboxManagement.access$1300(management);
			break;

		case (10):
			// getBoolean returns false when "success" is absent, so a missing key shows the error
			// toast.
			if (msg.getData().getBoolean("success")) {
				management.mibetroApp.analyticsTracker.trackEvent(
						"Manage", "Share Application", "Facebook", 1);
				Toast
						.makeText(management.appContext,
								"Message posted", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(management.appContext,
						"Error posting to Facebook", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}
}
