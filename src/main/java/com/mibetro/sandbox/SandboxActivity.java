/*
 * Runs the sandboxed home screen, which shows the allowed apps as a grid or a gallery and keeps
 * the device inside the sandbox. Lifecycle callbacks register broadcast receivers and schedule
 * one-shot AlarmManager broadcasts to LaunchPadGuard and AppGuard, then cancel them again. Static
 * flags such as resumed, launchingExternal and popupShowing are shared with the static helpers
 * that receivers and guards call. Together they decide whether bringToFront may pull the sandbox
 * back on top and whether a blocked-app or directed popup service may start. Leaving the sandbox
 * goes through UnlockDialog; on success Main is started in management mode and this activity
 * finishes.
 */
package com.mibetro.sandbox;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibetro.sandbox.adapter.AppGridAdapter;
import com.mibetro.sandbox.adapter.GalleryAdapter;
import com.mibetro.sandbox.data.AppCatalog;
import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.data.MibetroContentProvider;
import com.mibetro.sandbox.data.SyncState;
import com.mibetro.sandbox.dialog.MoreInfoDialog;
import com.mibetro.sandbox.dialog.UnlockDialog;
import com.mibetro.sandbox.fun.SoundBoardSandbox;
import com.mibetro.sandbox.metrics.AppMetricsCollector;
import com.mibetro.sandbox.receiver.AppGuard;
import com.mibetro.sandbox.receiver.LaunchPadGuard;
import com.mibetro.sandbox.view.AppGalleryView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SandboxActivity extends Activity {
	/**
	 * Application context assigned in onCreate; every static helper uses it, so none may run
	 * before an instance has been created.
	 */
	static Context appContext;

	private SandboxItemClickListener itemClickListener;
	/**
	 * Its result carries "view_selection", which switchView handles: 0 is the grid and 1 is the
	 * gallery.
	 */
	static int REQUEST_VIEW_SELECTION = 19;

	private static int REQUEST_UNLOCK = 40;

	private static int REQUEST_SETTINGS = 41;

	/**
	 * Once unlockAttempts reaches this value, for example after three failed unlock results, the
	 * unlock dialog is asked to show its forgot button.
	 */
	private static int unlockForgotThreshold = 3;

	/**
	 * Delay before the AppGuard and metrics alarms fire, measured on the elapsed-realtime clock.
	 */
	static int guardDelayMillis = 1000;

	/**
	 * True from onResume or onNewIntent until onPause; together with launchingExternal it makes
	 * isGuardSuppressed return true.
	 */
	static boolean resumed = false;

	/**
	 * Set before this activity starts another app or the unlock dialog, so bringToFront leaves the
	 * new activity on top. It is cleared by the unlock result or by clearExternalLaunch.
	 */
	static boolean launchingExternal = false;

	/**
	 * Keeps at most one blocked-app or directed popup started at a time; cleared by
	 * dismissDirectedPopup or clearPopupShowing.
	 */
	static boolean popupShowing = false;

	/**
	 * Reset in onCreate and set only after a successful unlock; onDestroy disables the
	 * CaptureActivity component and releases the wake lock only when it is true.
	 */
	static boolean unlocked = false;

	private GridView gridView;

	private RelativeLayout rootLayout;

	private AppGalleryView galleryView;

	AppEntry appEntry;

	Intent blockedPopupIntent = null;

	boolean launchPadGuardActive = false;

	/**
	 * While true, scheduleLaunchPadGuard returns without scheduling anything.
	 */
	boolean appGuardActive = false;

	Mibetro mibetroApp;

	/**
	 * Created along with the activity and passed to the adapters and async loaders so they can
	 * post messages back to it.
	 */
	Handler handler = new SandboxActivityHandler(this);

	AppCatalog dataSource;

	String familyId;

	/**
	 * Starts empty in onCreate; scheduleAppGuard copies it and adds this package before sending it
	 * as "allowed_apps".
	 */
	Set allowedPackages;

	AppGridAdapter gridAdapter;

	GalleryAdapter galleryAdapter;

	SharedPreferences prefs;

	private SharedPreferences.Editor prefsEditor;

	int selectedPosition;

	private int unlockAttempts;

	private ImageView menuPrefsButton;

	/**
	 * Ensures launcher apps are requested only on the first focus gain, even if they are still not
	 * loaded later.
	 */
	private boolean firstFocusPending = true;

	/**
	 * The update and refresh receivers are registered in onCreate and again in onResume, and
	 * unregistered in onPause; the other four are registered only in onCreate and unregistered in
	 * onDestroy.
	 */
	private final BroadcastReceiver sandboxUpdateReceiver =
			new RoomChangeReceiver(this);

	private final BroadcastReceiver sandboxRefreshReceiver =
			new AdapterRefreshReceiver(this);

	private final BroadcastReceiver launchpadReceiver =
			new SandboxIdleReceiver(this);

	private final BroadcastReceiver blockAppReceiver =
			new SandboxBlockReceiver(this);

	private final BroadcastReceiver finishedAppReceiver =
			new AppUsageReceiver(this);

	private final BroadcastReceiver restartSandboxReceiver =
			new LaunchAppReceiver(this);

	/**
	 * Makes loadSandboxData run once, on the first window focus after onCreate.
	 */
	private Boolean needsStartupTask;

	private Boolean stateFlag = false;

	/**
	 * Both views are removed before the new one is added, so only one of them is ever in the root
	 * layout. It is placed below the header and centred horizontally. Any viewId other than 0 or 1
	 * only refreshes the layout.
	 */
	final void switchView(final int viewId) {
		RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.BELOW, R.id.header_layout);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rootLayout = ((RelativeLayout) findViewById(R.id.root_layout));
		switch (viewId) {
		case 0:
			if (galleryView != null) {
				rootLayout.removeView(galleryView);
			}
			if (gridView != null) {
				rootLayout.removeView(gridView);
			}
			// A new grid is built on every switch. The three columns set here are overwritten by
			// updateLayout from the display width.
			gridView = new GridView(appContext);
			gridView.setScrollingCacheEnabled(false);
			gridView.setGravity(Gravity.CENTER);
			gridView.setColumnWidth(70);
			gridView.setNumColumns(3);
			gridView.setStackFromBottom(false);
			gridView.setSelector(
					this.getResources().getDrawable(
					R.drawable.sandbox_grid_selector));
			gridView.setOnItemClickListener(itemClickListener);
			gridView.setLayoutParams(params);
			// gridAdapter must already exist, meaning createAdapters has run; otherwise
			// notifyDataSetChanged below fails.
			gridView.setAdapter(gridAdapter);
			rootLayout.addView(gridView);
			rootLayout.bringChildToFront(gridView);
			gridAdapter.notifyDataSetChanged();
			break;
		case 1:
			if (gridView != null) {
				rootLayout.removeView(gridView);
			}
			if (galleryView != null) {
				rootLayout.removeView(galleryView);
			}
			galleryView = new AppGalleryView(appContext);
			galleryView.setLayoutParams(params);
			galleryView.setAdapter(galleryAdapter);
			galleryView.setCallbackDuringFling(false);
			galleryView.setAnimationDuration(1);
			rootLayout.addView(galleryView);
			rootLayout.bringChildToFront(galleryView);
			galleryAdapter.notifyDataSetChanged();
			break;
		default:
		}
		updateLayout();
	}

	/*
	 * Brings the sandbox back to the front when another package is on top
	 * and the guard is not suppressed.
	 */
	static void bringToFront(final Context context, final Intent intent) {
		final ActivityManager activityManager =
				(ActivityManager) context.getSystemService(Context
				.ACTIVITY_SERVICE);

		if (!activityManager.getRunningTasks(1).get(0).topActivity
				.getPackageName().equals(context.getPackageName())
				&& !isGuardSuppressed()) {
			final Intent sandboxIntent = new Intent(appContext,
					SandboxActivity.class);

			sandboxIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			sandboxIntent.putExtras(intent.getExtras());
			appContext.startActivity(sandboxIntent);
		}
	}

	/**
	 * The flag is set before startActivity so the guards do not immediately pull the sandbox back
	 * over the launched app.
	 */
	static void launchApp(final SandboxActivity activity,
			final AppEntry entry) {
		launchingExternal = true;
		activity.startActivity(entry.intent);
	}

	/**
	 * The start time is wall-clock milliseconds, but the alarm uses elapsed realtime. The package
	 * name is set as the intent data, so each package gets its own PendingIntent, and
	 * FLAG_UPDATE_CURRENT replaces the extras of an earlier alarm for the same package.
	 */
	static void scheduleMetricsCollection(final SandboxActivity activity,
			final String packageName) {
		final String startTime = Long.toString(System.currentTimeMillis());
		AlarmManager alarmManager =
				(AlarmManager) appContext.getSystemService(Context
				.ALARM_SERVICE);
		Intent myIntent = new Intent(appContext, AppMetricsCollector.class);

		myIntent.setData(Uri.parse(packageName));
		myIntent.putExtra("device_id",
				Settings.Secure.getString(appContext.getContentResolver(),
				Settings.Secure.ANDROID_ID));
		myIntent.putExtra("family_id", activity.familyId);
		myIntent.putExtra("member_id", "none");
		myIntent.putExtra("app_id", packageName);
		myIntent.putExtra("start_time", startTime);
		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(appContext, 0, myIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + guardDelayMillis,
				pendingIntent);
	}

	/**
	 * True while this activity is resumed or while an intentional external launch is in progress.
	 */
	public static boolean isGuardSuppressed() {
		return (resumed || launchingExternal);
	}

	public static void clearExternalLaunch() {
		launchingExternal = false;
	}

	/*
	 * Dismisses the directed popup and stops its service.
	 */
	static void dismissDirectedPopup(final Context context) {
		// Clearing popupShowing and AppGuard.allClearMode first lets the next guard event or
		// directed popup start again.
		popupShowing = false;
		AppGuard.allClearMode = false;
		context.sendBroadcast(new Intent("com.mibetro.sandbox" +
				".DISMISS_DIRECTED_POPUP"));
		context.stopService(new Intent(context,
				DirectedPopupService.class));
	}

	static void showDirectedPopup(final Context context,
			final Intent intent) {
		// A second call while a popup is showing does nothing, so the first package name is kept.
		if (!popupShowing) {
			popupShowing = true;
			AppGuard.allClearMode = true;
			final Intent popupIntent = new Intent(context,
					DirectedPopupService.class);

			popupIntent.putExtra("package_name",
					intent.getStringExtra("launched_package"));
			context.startService(popupIntent);
		}
	}

	static void scheduleAppGuard(final SandboxActivity activity,
			final String basePackage) {
		// Setting appGuardActive stops scheduleLaunchPadGuard from running both guards at once,
		// until cancelAppGuardAlarm clears it.
		activity.appGuardActive = true;
		AppGuard.keepPolling = true;
		AlarmManager alarmManager =
				(AlarmManager) appContext.getSystemService(Context
				.ALARM_SERVICE);
		Intent myIntent = new Intent(appContext, AppGuard.class);

		// The class and the "appguard" data must match cancelAppGuardAlarm's intent so that cancel
		// finds this PendingIntent; the extras take no part in that match.
		myIntent.setData(Uri.parse("appguard"));
		// Defaults when the preference is absent: social gaming and in-app purchasing are blocked,
		// phone calls are not.
		myIntent.putExtra("block_socialgaming",
				activity.prefs.getBoolean("block_socialgaming", true));
		myIntent.putExtra("block_inapp_purchasing",
				activity.prefs.getBoolean("block_inapp_purchasing", true));
		myIntent.putExtra("block_phonecalls",
				activity.prefs.getBoolean("block_phonecalls", false));
		ArrayList<String> allowedApps = new ArrayList<>();

		allowedApps.addAll(activity.allowedPackages);
		// This package is always added, whatever allowedPackages holds.
		allowedApps.add(activity.getPackageName());
		myIntent.putStringArrayListExtra("allowed_apps", allowedApps);
		myIntent.putExtra("base_activity_package", basePackage);
		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(appContext, 0, myIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + guardDelayMillis,
				pendingIntent);
	}

	static void clearPopupShowing() {
		popupShowing = false;
	}

	final void refreshAdapters() {
		// Does nothing until createAdapters has built both adapters.
		if ((gridAdapter != null) && (galleryAdapter != null)) {
			gridAdapter.notifyDataSetChanged();
			galleryAdapter.notifyDataSetChanged();
		}
	}

	private void updateLayout() {
		// The sound board entry is keyed by the SoundBoardSandbox class name. Its icon and label
		// depend on SoundBoardSandbox.isUnWrapped, and the entry is written back into the shared
		// map.
		AppEntry appEntry = (AppEntry) mibetroApp.appInfoByPackage.get(
				SoundBoardSandbox.class.getCanonicalName());

		if (appEntry != null) {
			if (SoundBoardSandbox.isUnWrapped(appContext)) {
				appEntry.icon = appContext.getResources().getDrawable(
						R.drawable.soundboard_icon);
				appEntry.label = "Mibetro Sounds";
			} else {
				appEntry.icon = appContext.getResources().getDrawable(
						R.drawable.present_icon);
				appEntry.label = "Mibetro ???";
			}
			mibetroApp.appInfoByPackage.put(SoundBoardSandbox.class
					.getCanonicalName(), appEntry);
		}
		if (gridView != null) {
			gridView.setSelection(selectedPosition);
			int orientation;
			WindowManager wm =
					(WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			orientation = display.getRotation();

			final boolean widthGreater = ((orientation == Surface.ROTATION_270) || (orientation
					== Surface.ROTATION_90));
			final int width = display.getWidth();

			if (widthGreater) {
				// The column count is the display width divided by 105; for example, a width of
				// 720 gives 6 columns.
				gridView.setNumColumns(width / 105);
			} else {
				gridView.setNumColumns(width / 105);
			}
		}
		// The adapters are notified 100 ms later through the handler, not immediately.
		handler.postDelayed(new NotifyAdaptersRunnable(
				this), 100);
	}

	private void cancelAppGuardAlarm() {
		appGuardActive = false;
		AlarmManager alarmManager =
				(AlarmManager) appContext.getSystemService(Context
				.ALARM_SERVICE);
		Intent myIntent = new Intent(appContext, AppGuard.class);

		myIntent.setData(Uri.parse("appguard"));
		// Builds a PendingIntent equal to the one from scheduleAppGuard, since it has the same
		// class and data, so the pending AppGuard alarm is cancelled.
		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(appContext, 0, myIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Cancel the alarm
		alarmManager.cancel(pendingIntent);
	}

	/*
	 * Schedules the launch pad guard unless the app guard is active.
	 */
	private void scheduleLaunchPadGuard() {
		// Skipped while the app guard alarm is the active one.
		if (appGuardActive) {
			return;
		}
		launchPadGuardActive = true;
		AlarmManager alarmManager =
				(AlarmManager) appContext.getSystemService(Context
				.ALARM_SERVICE);
		Intent myIntent = new Intent(appContext, LaunchPadGuard.class);

		myIntent.setData(Uri.parse("launchpadgaurd"));
		myIntent.putExtra("block_phonecalls",
				prefs.getBoolean("block_phonecalls",
				false));
		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(appContext, 0, myIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// A one-shot alarm 200 ms from now; the extras are refreshed from preferences on every
		// call.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 200,
				pendingIntent);
	}

	/**
	 * Both adapters share the activity's handler and dataSource, so dataSource must be set, as
	 * onCreate does, before this runs.
	 */
	static void createAdapters(final SandboxActivity activity) {
		activity.gridAdapter = new AppGridAdapter(appContext,
				activity.handler, activity.dataSource);
		activity.galleryAdapter = new GalleryAdapter(appContext,
				activity.handler, activity.dataSource, activity.mibetroApp);
	}

	final void cancelLaunchPadGuard() {
		launchPadGuardActive = false;
		AlarmManager alarmManager =
				(AlarmManager) appContext.getSystemService(Context
				.ALARM_SERVICE);
		Intent myIntent = new Intent(appContext, LaunchPadGuard.class);

		// The class and data match scheduleLaunchPadGuard's intent, which is what lets cancel find
		// its alarm.
		myIntent.setData(Uri.parse("launchpadgaurd"));
		myIntent.putExtra("block_phonecalls",
				prefs.getBoolean("block_phonecalls",
				false));
		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(appContext, 0, myIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Cancel the alarm
		alarmManager.cancel(pendingIntent);
	}

	protected final void loadSandboxData() {
		new LoadSandboxTask(this).execute();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		// Any unlock result ends the external-launch window, so the guards apply again.
		if (requestCode == REQUEST_UNLOCK) {
			launchingExternal = false;
			if (resultCode == RESULT_OK) {
				// On success the failure count resets; Main is started in management mode and the
				// sandbox finishes. Each failure brings the forgot button one step closer.
				unlockAttempts = 0;
				unlocked = true;
				// We successfully validated the lock pattern/pin
				// Launch the Main activity...
				final Intent mibetroIntent = new Intent(
						appContext, Main.class);
				Bundle bundle = new Bundle();

				// Tell the Main activity we're coming from the Sandbox
				// so we'll start up the management view
				bundle.putBoolean("start_management",
						true);
				mibetroIntent.putExtras(bundle);
				mibetroIntent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mibetroIntent.addFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(mibetroIntent);
				finish();
			} else {
				++unlockAttempts;
			}
		} else if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				// Request code 4 returns the allowed and blocked lists, which are saved
				// asynchronously with results posted to the handler.
				ArrayList<String> allowed = intent.getStringArrayListExtra(
						"allowed_apps");
				ArrayList<String> blocked = intent.getStringArrayListExtra(
						"blocked_apps");

				mibetroApp.saveListsAsync(handler, allowed, blocked);
			}
		} else if (requestCode == REQUEST_VIEW_SELECTION) {
			if ((resultCode == RESULT_OK) && intent.hasExtra(
					"view_selection")) {
				final int view = intent.getIntExtra("view_selection", 0);

				switchView(view);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Disable the back button
	}

	/**
	 * Rotation changes the display width, so the grid column count is recomputed.
	 */
	@Override
	public void onConfigurationChanged(final Configuration config) {
		super.onConfigurationChanged(config);
		updateLayout();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mibetroApp = (Mibetro) getApplication();

		// Cleared for each new instance, so onDestroy only undoes the unlock steps when this
		// instance was unlocked.
		unlocked = false;
		appContext = mibetroApp.getApplicationContext();
		registerReceiver(sandboxUpdateReceiver,
				new IntentFilter(
				"com.mibetro.sandbox.SANDBOX_UPDATED"));
		registerReceiver(sandboxRefreshReceiver,
				new IntentFilter(
				"com.mibetro.sandbox.SANDBOX_REFRESH"));
		registerReceiver(launchpadReceiver,
				new IntentFilter(
				"com.mibetro.sandbox.SHOW_LAUNCHPAD"));
		registerReceiver(blockAppReceiver,
				new IntentFilter(
				"com.mibetro.sandbox.BLOCK_APP"));
		registerReceiver(restartSandboxReceiver,
				new IntentFilter(
				"com.mibetro.sandbox.RESTART_SANDBOX_APP"));
		registerReceiver(finishedAppReceiver,
				new IntentFilter(
				"com.mibetro.sandbox.FINISHED_APP"));

		mibetroApp.analyticsTracker.trackScreen("SandboxActivity");
		setContentView(R.layout.sandbox);
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		itemClickListener = new SandboxItemClickListener(
				this);
		unlockAttempts = 0;
		selectedPosition = 0;
		firstFocusPending = true;
		prefs = getSharedPreferences("MIBETRO_PREFS",
				MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// Create a new AppCatalog
		dataSource = new AppCatalog(mibetroApp
				.appInfoByPackage);
		allowedPackages = new HashSet();
		menuPrefsButton =
				(ImageView) findViewById(R.id.sandbox_menu_prefs);
		menuPrefsButton.setOnClickListener(new SandboxPrefsClickListener(
				this));
		familyId = prefs.getString(getString(R.string.family_id_key),
				"");
		((ImageView) findViewById(R.id.header_logo))
				.setOnClickListener(new NoOpClickListener(this));
		needsStartupTask = true;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.play_menu, menu);

		return true;
	}

	@Override
	public void onDestroy() {
		// Unregister receivers
		unregisterReceiver(finishedAppReceiver);
		unregisterReceiver(restartSandboxReceiver);
		unregisterReceiver(blockAppReceiver);
		unregisterReceiver(launchpadReceiver);
		if (galleryAdapter != null) {
			galleryAdapter.release();
		}
		// Only after a successful unlock are the CaptureActivity component disabled and the wake
		// lock released; onResume enabled and acquired them.
		if (unlocked) {
			cancelLaunchPadGuard();
			final PackageManager pm = getPackageManager();
			final String aliasClassName =
					CaptureActivity.class.getCanonicalName();
			ComponentName componentName = new ComponentName(getPackageName(),
					aliasClassName);

			pm.setComponentEnabledSetting(componentName,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
			// Release wake lock (if necessary)
			if (prefs.getBoolean(
					getString(R.string.acquire_wake_lock), false)) {
				mibetroApp.releaseWakeLock();
			}
		}
		// Both guard alarms are cancelled on every destroy, unlocked or not.
		cancelAppGuardAlarm();
		cancelLaunchPadGuard();
		final Intent preventKill = new Intent(appContext,
				PreventKillService.class);
		appContext.stopService(preventKill);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Marking the activity resumed suppresses bringToFront while the intent is handled.
		resumed = true;
		if (intent.getBooleanExtra("guard_event_key", false)) {
			final String launchedPackage = intent.getStringExtra(
					"launched_package");

			// Events for this app's own package are ignored. A blocked launch is recorded once per
			// popup, with a READY sync state, before the popup service starts.
			if (!launchedPackage.equals(appContext.getPackageName())) {
				if (!popupShowing) {
					popupShowing = true;

					// Log the blocked launch
					final String eventTime = Long.toString(
							System.currentTimeMillis());
					ContentValues values = new ContentValues();

					values.put("app_packagename", launchedPackage);
					values.put("member_id", "family_room");
					values.put("event_time", eventTime);
					values.put("sync_state", SyncState.READY.toString());
					appContext.getContentResolver().insert(
							MibetroContentProvider.SANDBOX_BLOCK_INFO_URI, values);

					// Display popup
					blockedPopupIntent = new Intent(
							appContext, BlockedPopupService.class);
					blockedPopupIntent.putExtra("package_name",
							launchedPackage);
					blockedPopupIntent.putExtra("social_block",
							intent.getBooleanExtra(
							"social_block_event",
							false));
					appContext.startService(blockedPopupIntent);
				}
			}
		} else {
			// Any intent without the guard flag closes the directed popup.
			dismissDirectedPopup(appContext);
		}
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled;

		switch (item.getItemId()) {
		case R.id.unlock_sandbox:
			launchingExternal = true;
			// The stored lock may be null when no lock was ever saved; it is passed to the dialog
			// unchanged.
			final String lockString = prefs.getString(
					getString(R.string.lock_info_key),
					null);
			final Intent pinIntent =
					new Intent(appContext,
					UnlockDialog.class);

			if (unlockAttempts >= unlockForgotThreshold) {
				pinIntent.putExtra("show_forgotbutton",
						true);
			}
			pinIntent.putExtra("lock_info", lockString);
			startActivityForResult(pinIntent, REQUEST_UNLOCK);
			handled = true;
			break;
		case R.id.play_sandbox_menu_help:
			final Intent infoIntent =
					new Intent(appContext,
					MoreInfoDialog.class);
			final Bundle bundle = new Bundle();

			bundle.putString("finished_key",
					appContext.getString(
					R.string.sandbox_play_firstlaunch_key));
			bundle.putInt("view_id",
					R.layout.more_info_sandboxplay_dialog);
			infoIntent.putExtras(bundle);
			startActivity(infoIntent);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	protected void onPause() {
		// resumed is cleared here, so from now on bringToFront can act unless launchingExternal is
		// set.
		resumed = false;
		unregisterReceiver(sandboxUpdateReceiver);
		unregisterReceiver(sandboxRefreshReceiver);
		mibetroApp.analyticsTracker.stopTracking();
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		refreshAdapters();
	}

	@Override
	protected void onRestoreInstanceState(
			final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		resumed = true;
		super.onResume();
		updateLayout();
		// This first call is a no-op while the app guard is active. The call after
		// cancelAppGuardAlarm below then schedules the launch pad guard, because cancelling clears
		// appGuardActive.
		scheduleLaunchPadGuard();
		final PackageManager pm = getPackageManager();
		final String aliasClassName =
				CaptureActivity.class.getCanonicalName();
		ComponentName componentName = new ComponentName(getPackageName(),
				aliasClassName);

		// Enabled on every resume; onDestroy disables it again only after an unlock.
		pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		if (prefs.getBoolean(
				getString(R.string.acquire_wake_lock), false)) {
			mibetroApp.acquireWakeLock();
		}
		cancelAppGuardAlarm();
		scheduleLaunchPadGuard();
		registerReceiver(sandboxUpdateReceiver,
				new IntentFilter(
				"com.mibetro.sandbox.SANDBOX_UPDATED"));
		registerReceiver(sandboxRefreshReceiver,
				new IntentFilter(
				"com.mibetro.sandbox.SANDBOX_REFRESH"));

		// If the apps are not loaded yet, Main is started with "start_sandbox" and this activity
		// finishes, without ever marking the app ready.
		if (mibetroApp.appsLoaded) {
			mibetroApp.ready = true;
			handler.sendEmptyMessage(3);
		} else {
			// Launch the Main activity
			final Intent mibetroIntent = new Intent(
					appContext, Main.class);
			Bundle bundle = new Bundle();

			// Tell the Main activity we're coming from the Sandbox
			bundle.putBoolean("start_sandbox", true);
			mibetroIntent.putExtras(bundle);
			mibetroIntent.addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mibetroIntent.addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mibetroIntent);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		// Cleared on stop so the app is not reported ready while the sandbox is hidden.
		mibetroApp.ready = false;
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(final boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		final Intent preventKill = new Intent(appContext,
				PreventKillService.class);

		// The service is started on every focus change, whether focus is gained or lost.
		appContext.startService(preventKill);
		if ((hasWindowFocus)) {
			dismissDirectedPopup(appContext);
			if (!mibetroApp.launcherAppsLoaded && firstFocusPending) {
				firstFocusPending = false;
				mibetroApp.loadLauncherAppsAsync(handler,
						-10,
						0, 0);
			}
			if (needsStartupTask) {
				needsStartupTask = false;
				loadSandboxData();
			}
			// While the first-launch preference is still false, the help dialog opens on every
			// focus gain, passing that preference key as "finished_key".
			if (!prefs.getBoolean(appContext
					.getString(R.string
					.sandbox_play_firstlaunch_key),
					false)) {
				final Intent infoIntent =
						new Intent(
						appContext,
						MoreInfoDialog.class);
				final Bundle bundle =
						new Bundle();

				bundle.putString(
						"finished_key",
						appContext.getString
						(R.string.sandbox_play_firstlaunch_key));
				bundle.putInt(
						"view_id",
						R.layout.more_info_sandboxplay_dialog);
				infoIntent.putExtras(
						bundle);
				startActivity(
						infoIntent);
			}
		}
	}
}
