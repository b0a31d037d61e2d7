/*
 * Records how long an app stays in the foreground as one row in the metrics content provider,
 * driven by its own repeating alarm broadcast. A first broadcast without row_id inserts an INIT
 * row and re-sends the same intent, now carrying the new row's URI, every 5 seconds. Each later
 * broadcast marks the row UPDATED while the recorded package is the base activity of the front
 * task. Otherwise it cancels the alarm, marks the row CLOSED and broadcasts FINISHED_APP with the
 * play time in seconds.
 */
package com.mibetro.sandbox.metrics;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.mibetro.sandbox.data.MibetroContentProvider;
import com.mibetro.sandbox.data.RecordState;
import com.mibetro.sandbox.data.SyncState;

import java.util.Iterator;
import java.util.List;

public class AppMetricsCollector extends BroadcastReceiver {
	private static int updateIntervalMs = 5000;
	private Context context;

	/**
	 * Accepts a URI only if it has the metrics URI's scheme and authority and its path begins with
	 * every metrics path segment. The metrics path followed by a row id passes; a URI with another
	 * authority fails.
	 */
	private static boolean isMetricsRow(Uri uri) {
		Uri base = MibetroContentProvider.METRICS_URI;
		if (!base.getScheme().equals(uri.getScheme()) || !base.getAuthority().equals(uri.getAuthority()))
			return false;
		List<String> basePath = base.getPathSegments();
		List<String> path = uri.getPathSegments();
		return path.size() >= basePath.size() && path.subList(0, basePath.size()).equals(basePath);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		String deviceId 	= intent.getStringExtra("device_id");
		String familyId 	= intent.getStringExtra("family_id"); 
		String memberId 	= intent.getStringExtra("member_id");
		String appPackage	= intent.getStringExtra("app_id");
		String startTime	= intent.getStringExtra("start_time");

		String rowId 		= intent.getStringExtra("row_id");

		// A row_id extra means an earlier broadcast of this same chain has already inserted the
		// row.
		if (rowId != null) {
			// Request code 0 with FLAG_UPDATE_CURRENT matches the PendingIntent scheduled earlier
			// for this intent, so the alarm below can replace or cancel it.
			PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Uri rowUri = Uri.parse(rowId);
			// A row URI outside the metrics table ends the chain here, without updating anything
			// or scheduling another alarm.
			if (!isMetricsRow(rowUri)) {
				return;
			}
			
			String updateTime = Long.toString(System.currentTimeMillis());

			List<ActivityManager.RunningTaskInfo> runningTasks = null;
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the single front task is checked, and it matches on its base activity's
			// package.
			runningTasks = activityManager.getRunningTasks(1);

			Iterator<ActivityManager.RunningTaskInfo> iterator = runningTasks.iterator();
			ActivityManager.RunningTaskInfo taskInfo = null;
			while (iterator.hasNext()) {
				taskInfo = iterator.next();
				if (appPackage.compareTo(taskInfo.baseActivity.getPackageName()) == 0) {
					ContentValues values = new ContentValues();
					values.put("record_state", RecordState.UPDATED.toString());
					values.put("update_time", updateTime);

					int nRows = context.getContentResolver().update(rowUri, values, "", new String[] {});

					System.out.println("nRows: "+Integer.toString(nRows));
					
					// Re-arms the poll for 5 seconds later, so the row stays open while the app
					// remains in front.
					alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+updateIntervalMs, pIntent);

					return;
				}
			}
			
			alarm.cancel(pIntent);

			// Finalize the record as CLOSED once the app
			// is no longer on top
			ContentValues values = new ContentValues();
			values.put("record_state", RecordState.CLOSED.toString());
			values.put("update_time", updateTime);

			context.getContentResolver().update(rowUri, values, "", new String[] {});

			long updateMsec = Long.valueOf(updateTime);
			long startMsec = Long.valueOf(startTime);
			
			// Play time in whole seconds from the start_time extra. For example, a start of 10000
			// and an update of 25500 gives 15500 / 1000 = 15.
			int playTime = (int) (updateMsec - startMsec) / 1000;
			
			Intent appPlayInfo = new Intent("com.mibetro.sandbox.FINISHED_APP");
			appPlayInfo.putExtra("app_package_name", appPackage);
			appPlayInfo.putExtra("app_playtime", playTime);
			context.sendBroadcast(appPlayInfo);

		} 
		else {
			ContentValues values = new ContentValues();
			values.put("device_id", deviceId);
			values.put("family_id", familyId);
			values.put("member_id", memberId);
			values.put("app_packagename", appPackage);
			values.put("start_time", startTime);
			values.put("update_time", startTime);
			values.put("record_state", RecordState.INIT.toString());
			values.put("sync_state", SyncState.READY.toString());

			Uri rowUri = context.getContentResolver().insert(MibetroContentProvider.METRICS_URI,values);

			// Puts the new row's URI into the intent, so the scheduled broadcasts take the update
			// branch above.
			intent.putExtra("row_id", rowUri.toString());

			PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+updateIntervalMs, pIntent);
			return;
		}
	}
}
