/*
 * Polls the foreground task every 150 ms through a self-rescheduling alarm and broadcasts
 * BLOCK_APP when the task shown is not one the child may use. A poll runs the check only when the
 * launched package does not fill the front task or when social blocking is on. It then rebuilds
 * the static allowed, blocked-package and blocked-class sets from the intent extras and fixed
 * lists, and decides whether to block. The final step reschedules the poll unless this app's own
 * package is the base or top activity of the front task.
 */
package com.mibetro.sandbox.receiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class AppGuard extends MibetroGuardBase {
	// Check interval in milliseconds
	private static int checkIntervalMs = 150;
	
	// Package and class sets consulted on each poll
	private static HashSet allowedPackages = null;
	/**
	 * Static, so these sets are shared by every AppGuard instance in the process.
	 */
	private static HashSet blockedPackages = null;
	private static HashSet blockedClasses = null;
	
	private static boolean guardEnabled = false;
	
	// All Clear Mode
	public static boolean allClearMode = false;
	
	// Reschedule the poll after a block broadcast
	public static boolean keepPolling = false;

	/**
	 * Polls the foreground task and broadcasts a block request when it
	 * is not allowed or matches a blocked package or activity class.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Used below both to exempt this app from the block rule and to stop polling while it is
		// in front.
		String ownPackage = context.getPackageName();
		
		/* Determine the running activity */
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the front task is read. baseActivity started that task and topActivity is the one
		// shown, and both are checked because another app's screen can sit on top of a task.
		ActivityManager.RunningTaskInfo foregroundTaskInfo = activityManager.getRunningTasks(1).get(0);
		ComponentName backgroundComponent = foregroundTaskInfo.baseActivity;
		String backActivityPackage = backgroundComponent.getPackageName();
		String backActivityClass = backgroundComponent.getClassName();
		String topActivityPackage = foregroundTaskInfo.topActivity.getPackageName();
		String topActivityClass = foregroundTaskInfo.topActivity.getClassName();
		int foregroundTaskId = foregroundTaskInfo.topActivity.hashCode();
		String topActivityTaskString = foregroundTaskInfo.topActivity.toString();
		
		String launchedPackage = intent.getStringExtra("base_activity_package");
		// Bundle.getBoolean returns false for an absent key, so each restriction stays off unless
		// the sender set it.
		Boolean blockInAppPurchasing = intent.getExtras().getBoolean("block_inapp_purchasing");
		Boolean blockSocialGaming = intent.getExtras().getBoolean("block_socialgaming");
		Boolean blockPhoneCalls = intent.getExtras().getBoolean("block_phonecalls");
		boolean isBlocked = false;
		boolean socialBlocked = false;
		
		/* Check the top activity package name to see if it matches that of our poll result */
		if (launchedPackage == null || !launchedPackage.equals(backActivityPackage) || !launchedPackage.equals(topActivityPackage) || blockSocialGaming) {
			// Reached when the front task does not match the launched package or social blocking
			// is on; otherwise the poll goes straight to rescheduling.
			blockedPackages = null;
			blockedClasses = null;
			allowedPackages = null;
			if ((blockedPackages != null) && (blockedClasses != null)&& (allowedPackages != null)) {
				blockedPackages.clear();
				blockedClasses.clear();
				allowedPackages.clear();
			}
			else {
				// New sets are made on each poll, so entries added earlier, such as in-app
				// purchase classes, do not linger once their extra turns false.
				blockedPackages = new HashSet();
				blockedClasses = new HashSet();
				allowedPackages = new HashSet();
			}
			
			// allowed_apps lists the packages the child may use. Without it, only the "android"
			// package escapes the not-allowed rule below.
			ArrayList<String> allowedAppPackages = intent.getExtras().getStringArrayList("allowed_apps");
			if (allowedAppPackages != null) {
				allowedPackages.addAll(allowedAppPackages);
			}
			
			
			// Package entries block a whole app, while class entries block only one screen inside
			// an app.
			if (blockSocialGaming) {
				blockedPackages.add("com.heyzap.android");
				blockedPackages.add("com.aurorafeint.spotlight");
				blockedClasses.add("com.scoreloop.client.android.ui.EntryScreenActivity");
				blockedPackages.add("com.scoreloop.android.slapp");
				blockedClasses.add("com.zeptolab.ctr.paid.CtrScorerActivityPaid");
				blockedClasses.add("com.zeptolab.ctr.CtrScorerActivity");
				blockedClasses.add("com.openfeint.internal.ui.IntroFlow");
				blockedClasses.add("com.openfeint.api.ui.Dashboard");
				blockedPackages.add("com.facebook.katana");
				blockedClasses.add("com.papaya.base.EntryActivity");
				blockedClasses.add("com.papaya.social.SocialRegistrationActivity");				
			}
			// Checked before the purchase and system classes are added, so only the social-gaming
			// screens set this flag.
			if (blockedClasses.contains(backActivityClass) 
					|| blockedClasses.contains(topActivityClass))
				socialBlocked = true;

			// Block in-app purchase pages
			if (blockInAppPurchasing) {
				blockedClasses.add("com.amazon.kcp.store.StoreActivity");
				blockedClasses.add("com.google.android.finsky.activities.IabActivity");
				blockedClasses.add("com.google.android.finsky.activities.MainActivity");
				blockedClasses.add("com.android.vending.billing.BuyPageActivity");
				blockedClasses.add("com.zong.android.engine.ui.ZongUI");
				blockedClasses.add("com.paypal.android.MEP.PayPalActivity");			
				blockedClasses.add("com.android.vending.billing.InAppBuyPageActivity");
			}

			// Make sure chooser isn't being shown
			blockedClasses.add("com.android.internal.app.ResolverActivity");
			// Make sure Tapjoy choice isn't being shown
			blockedClasses.add("com.tapjoy.TJCOffersWebView");
			
			// Check foreground and background apps
			if (blockedPackages.contains(backActivityPackage))
				isBlocked = true;
			// A match on either the base or the top activity, by package or by class, sets the
			// block.
			if (blockedClasses.contains(backActivityClass))
				isBlocked = true;
			if (blockedPackages.contains(topActivityPackage))
				isBlocked = true;
			if (blockedClasses.contains(topActivityClass))
				isBlocked = true;

			// Activities of the "android" package are exempt from the allow list.
			if (!allowedPackages.contains(backActivityPackage) && !backActivityPackage.equals("android"))
				isBlocked = true;
			
			if (!allowedPackages.contains(topActivityPackage) && !topActivityPackage.equals("android"))
				isBlocked = true;
			
			// Allow phone calls unless they are blocked
			if (topActivityPackage.equals("com.android.phone")) {
				// A phone screen on top clears every block decided above unless block_phonecalls
				// is set.
				if (!blockPhoneCalls)
					isBlocked = false;
			}
			
			// Check to see if the app is one of the last two tasks
			boolean wasRunning = false;
			// Looks at the two most recent tasks, so the launched app still counts as running when
			// another task sits in front of it.
			Iterator<ActivityManager.RunningTaskInfo> iterTasks = activityManager.getRunningTasks(2).iterator();
			while (iterTasks.hasNext() && !wasRunning) {
				ActivityManager.RunningTaskInfo taskInfo = iterTasks.next();
				if (taskInfo.baseActivity.getPackageName().equals(launchedPackage) || taskInfo.topActivity.getPackageName().equals(launchedPackage))
					wasRunning = true;
			}
			
			// Blocks when a rule matched, or when the launched app is in neither recent task and
			// this app is not on top.
			if (isBlocked || (!wasRunning && !topActivityPackage.equals(ownPackage))) {
				String BLOCK_INTENT = "com.mibetro.sandbox.BLOCK_APP"; 
			    Intent myIntent = new Intent(BLOCK_INTENT);
			    // Only a still-running app gets the full activity details. Otherwise the receiver
			    // is told just the launched package, with guard_event_key false.
			    if (wasRunning) {
				    myIntent.putExtra("guard_event_key", true);
				    myIntent.putExtra("launched_package", launchedPackage);
				    myIntent.putExtra("base_activity_package", backActivityPackage);
				    myIntent.putExtra("base_activity_class", backActivityClass);
				    myIntent.putExtra("top_activity_package", topActivityPackage);
				    myIntent.putExtra("top_activity_class", topActivityClass);
				    if (socialBlocked) {
				    	myIntent.putExtra("social_block_event", true);
				    }
			    }
			    else {
			    	myIntent.putExtra("launched_package", launchedPackage);
			    	myIntent.putExtra("guard_event_key", false);
			    }
		    	context.sendBroadcast(myIntent);
		    	// With keepPolling set, the next poll is scheduled here as well. Both calls reuse
		    	// the same PendingIntent, so the alarm set at the end replaces this one rather
		    	// than adding a second.
		    	if (keepPolling) {
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+checkIntervalMs, pi);
		    	}
			}
			else if (allClearMode && wasRunning) {
				// With allClearMode on, a poll that finds a permitted running app reports
				// all_clear instead of staying silent.
				String BLOCK_INTENT = "com.mibetro.sandbox.BLOCK_APP"; 
			    Intent myIntent = new Intent(BLOCK_INTENT);
			    myIntent.putExtra("all_clear", true);
		    	context.sendBroadcast(myIntent);
			}
		}
		
		
		// Polling ends once this app owns the base or top activity of the front task.
		boolean shouldContinueTimers = true;
		
		// Stop polling once our own package is in the foreground task
		if (backgroundComponent.getPackageName().equals(ownPackage) || foregroundTaskInfo.topActivity.getPackageName().equals(ownPackage)) {
			shouldContinueTimers = false;
		}

		// Schedule the next AppGuard poll
		if (shouldContinueTimers) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this intent, so
			// each poll replaces the previous alarm. The same intent, extras included, drives the
			// next poll.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+checkIntervalMs, pi);
		}
	}	
}
