package com.mibetro.sandbox.receiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Every 150 ms, any other package on top triggers SHOW_LAUNCHPAD. The phone app is exempt unless
 * block_phonecalls is set.
 */
public class LaunchPadGuard extends MibetroGuardBase {
	// Check interval in milliseconds
	private static int checkIntervalMs = 150;
	
	/**
	 * Polls the foreground task and asks for the launch pad whenever
	 * another app is on top.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		/* Determine the running activity */
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo foregroundTaskInfo = activityManager.getRunningTasks(1).get(0);
		ComponentName backgroundComponent = foregroundTaskInfo.baseActivity;
		String backActivityPackage = backgroundComponent.getPackageName();
		String backActivityClass = backgroundComponent.getClassName();
		String topActivityPackage = foregroundTaskInfo.topActivity.getPackageName();
		String topActivityClass = foregroundTaskInfo.topActivity.getClassName();
		String mibetroPackage = context.getPackageName();
		
		
		// The intent must carry extras, because getExtras() returns null when it has none.
		Boolean blockPhoneCalls = intent.getExtras().getBoolean("block_phonecalls");
		boolean isBlocked = false;
		
		/* Check the top activity package name to see if it matches that of our poll result */
		if (mibetroPackage.compareTo(topActivityPackage) != 0) {
			// Leave phone calls alone unless they are blocked
			if (topActivityPackage.equals("com.android.phone")) {
				if (blockPhoneCalls)
					isBlocked = true;
			}
			else
				isBlocked = true;
		}

		/* Show the launch pad when needed */
		if (isBlocked) {
			// Skip while the chooser is showing
			if (!topActivityClass.equals("com.android.internal.app.ResolverActivity")) {
				String BLOCK_INTENT = "com.mibetro.sandbox.SHOW_LAUNCHPAD"; 
			    Intent myIntent = new Intent(BLOCK_INTENT);
			    myIntent.putExtra("guard_event_key", true);
			    // Here the launched package is always this app's own package.
			    myIntent.putExtra("launched_package", mibetroPackage);
			    myIntent.putExtra("base_activity_package", backActivityPackage);
			    myIntent.putExtra("base_activity_class", backActivityClass);
			    myIntent.putExtra("top_activity_package", topActivityPackage);
			    myIntent.putExtra("top_activity_class", topActivityClass);
		    	context.sendBroadcast(myIntent);
			}
		}
		
		// Schedule the next LaunchPadGuard poll
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);             
		// Reschedules on every poll with no exit, so the loop only stops when this PendingIntent
		// is cancelled.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);         
		am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+checkIntervalMs, pi);
	}	
}
