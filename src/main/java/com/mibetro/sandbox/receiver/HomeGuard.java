/*
 * Drives a small state machine, polled every 2 seconds by alarm, that leads the user toward making
 * this app the default home screen. Each poll resolves which package answers the HOME intent and
 * reads the front task's top activity. The static state moves from INIT to RESOLVER when the
 * system chooser appears, and to SELECTED once this app resolves as home. While another app is the
 * default, it shows a help popup and opens that app's details page; the popup is dismissed when
 * the chooser shows or this app comes to the front. Once the state is SELECTED and the top package
 * is not "android", polling stops and HomeCaptureTask is launched with task_completed.
 */
package com.mibetro.sandbox.receiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.mibetro.sandbox.CaptureActivity;
import com.mibetro.sandbox.HomeCaptureTask;
import com.mibetro.sandbox.HomePopupService;

/**
 * Polls until this app is the default HOME app, using HomePopupService
 * to show help while another home app is still the default.
 */

public class HomeGuard extends MibetroGuardBase {
	/*
	 * Private class variables
	 */
	private static int alarmIntervalMs = 2000;
	/**
	 * Static, so the phase survives across broadcasts for the life of the process; this receiver
	 * never moves it back to INIT.
	 */
	private static ReceiverPhase state = ReceiverPhase.INIT;
	/**
	 * Records whether HomePopupService was started, so that it is started once and dismissed once.
	 */
	private static boolean helpShowing = false;
	private static Intent popupIntent;
	private static int[] stateOrdinals;

	/**
	 * Dismisses the home help window and stops HomePopupService.
	 */
	private static void dismissHelp(Context context) {
		// Does nothing unless help was started, so repeated calls send no extra dismiss broadcast.
		if (HomeGuard.helpShowing) {
			HomeGuard.helpShowing = false;
			Intent dismissIntent = new Intent("com.mibetro.sandbox.DISMISS_HOME_HELP");
			context.sendBroadcast(dismissIntent);
			context.stopService(HomeGuard.popupIntent);
		}
	}

	private static void launchCapture(Context context, Intent guardIntent, boolean taskCompleted) {
		Intent captureIntent = new Intent(context, HomeCaptureTask.class);
		// Only the presence of standalone is passed on, not its value.
		if (guardIntent.hasExtra("standalone")) {
			captureIntent.putExtra("standalone", true);  
		}
		if (taskCompleted) {
			captureIntent.putExtra("task_completed", true);
		}
		captureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(captureIntent);
	}
	
	/*
	 * Checks to see if the tapped app chooser is chosen to be set as the default home application
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	  {
		// Rebuilt on every poll; stopService in dismissHelp matches the service by this intent's
		// component.
		HomeGuard.popupIntent = new Intent(context, HomePopupService.class);
		HomeGuard.popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo taskInfo = activityManager.getRunningTasks(1).get(0);

		String appPackageName = taskInfo.topActivity.getPackageName();
		String topActivityClass = taskInfo.topActivity.getClassName();

		// Determine the new home
		Intent homeIntent = new Intent("android.intent.action.MAIN");
		homeIntent.addCategory("android.intent.category.HOME");
		homeIntent.addCategory("android.intent.category.DEFAULT");
		PackageManager pm = context.getPackageManager();
		
		// A result in the "android" package is treated below as no default being chosen yet, with
		// the system chooser standing in.
		ResolveInfo ri = pm.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);

		String homePackage = ri.activityInfo.packageName; 
				
// If we've selected a home option 

		if (homePackage.equals(context.getPackageName())) {
			/* Fully decided */
			state = ReceiverPhase.SELECTED;
		}
		
		// getStateMap maps INIT to 1 and RESOLVER to 2. SELECTED maps to 3 and falls to default,
		// so a selected state does nothing here.
		switch (HomeGuard.getStateMap()[state.ordinal()]) {
			// Home app not yet decided
			case 1:
				// In INIT, only the chooser appearing or this app becoming home moves the state
				// forward.
				if (topActivityClass.equals("com.android.internal.app.ResolverActivity")) {
					HomeGuard.state = ReceiverPhase.RESOLVER;
				}
				else {
					if (homePackage.equals(context.getPackageName())) {
						HomeGuard.state = ReceiverPhase.SELECTED;
					}
				}
				break;
			case 2:
				// In RESOLVER, each poll takes the first matching case in this order: chooser
				// showing, this app on top, no default chosen, this app is default, another app is
				// default.
				if (topActivityClass.equals("com.android.internal.app.ResolverActivity")) {
					HomeGuard.dismissHelp(context);
					HomeGuard.state = ReceiverPhase.RESOLVER;
				}
				else if (appPackageName.equals(context.getPackageName())) {
					HomeGuard.dismissHelp(context);
					// With no default home yet, the HOME intent is sent again with a setup extra
					// so that the chooser comes back.
					if (homePackage.equals("android")) {
						// Should have choice chooser showing, go to Home Settings				
						homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
								Intent.FLAG_ACTIVITY_CLEAR_TOP);
						homeIntent.putExtra("setup", true);
						context.startActivity(homeIntent);
					}
					else if (homePackage.equals(context.getPackageName())) {
						HomeGuard.state = ReceiverPhase.SELECTED;
					}
				}
				else if (homePackage.equals("android")) {
					// Launches HomeCaptureTask, then asks for the chooser again through the HOME
					// intent with the setup extra.
					HomeGuard.launchCapture(context, intent, false);
					
					// Should have choice chooser showing, go to Home Settings				
					homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					homeIntent.putExtra("setup", true);
					context.startActivity(homeIntent);
				}
				else if (homePackage.equals(context.getPackageName())) {
					HomeGuard.state = ReceiverPhase.SELECTED;
				}
				else {					
					// Another app is the default home, so help is started once and that app's
					// details page is opened.
					if (!HomeGuard.helpShowing) {
						HomeGuard.helpShowing = true;
						context.startService(HomeGuard.popupIntent);
					}
					
					Intent settingsIntent = new Intent();
					final int apiLevel = Build.VERSION.SDK_INT;
					// API 9 and later offer a public action that takes a package: URI. Older
					// versions need the settings class with a version-specific extra name, "pkg"
					// on API 8.
					if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3 and above
					  settingsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					  final Uri uri = Uri.fromParts("package", homePackage, null);
					  settingsIntent.setData(uri);
					} else { // below 2.3
					  final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
					 
					  settingsIntent.setAction(Intent.ACTION_VIEW);
					  settingsIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
					  settingsIntent.putExtra(appPkgName, homePackage);
					}
					 
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(settingsIntent);
				}
				
				// Runs after whichever branch above was taken, so help never stays up while the
				// chooser is on top.
				if (topActivityClass.equals("com.android.internal.app.ResolverActivity")) {
					HomeGuard.dismissHelp(context);
				}
				break;
			default:
				break;
		}	
		
		// Are we still at home?
		taskInfo = activityManager.getRunningTasks(1).get(0);
		// The front task is read again because the branches above may have started activities.
		appPackageName = taskInfo.topActivity.getPackageName();
		topActivityClass = taskInfo.topActivity.getClassName();
		String HOME_CLASS = CaptureActivity.class.getCanonicalName();
		
		// Keeps polling until SELECTED, and also while an activity of the "android" package, such
		// as the chooser, is on top even after selection.
		if (!(HomeGuard.state == ReceiverPhase.SELECTED) || appPackageName.equals("android")) {
			// Schedule the next Home Guard poll
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);            
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+HomeGuard.alarmIntervalMs, pi);
		}
		else {
			// Once home is set and the chooser is gone, polling stops and HomeCaptureTask is told
			// the task is completed.
			HomeGuard.launchCapture(context, intent, true);
		}
	}
	
	/**
	 * Maps each ReceiverPhase ordinal to a fixed case number for the switch and builds the map
	 * once, on first use. A phase with no entry reads 0 and falls to default.
	 */
	private static int[] getStateMap()
	{
		if (stateOrdinals == null)
		{
			int[] map = new int[ReceiverPhase.values().length];
			try {
				map[ReceiverPhase.INIT.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[ReceiverPhase.RESOLVER.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[ReceiverPhase.SELECTED.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
			stateOrdinals = map;
		}
		return stateOrdinals;
	}
}
