/*
 * Drives the guard that keeps a child inside the launched app: AppGuard's decision on each poll,
 * LaunchPadGuard's return to the play screen, the two block modes and the popup services they
 * start. The static helpers fake the running tasks and read back what the application started,
 * broadcast or added as windows. Each test fires a receiver or starts a service by hand, then
 * inspects those records; started() drains its queue, so tests call it first to drop earlier
 * launches.
 */
package com.mibetro.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mibetro.sandbox.data.MibetroContentProvider;
import com.mibetro.sandbox.receiver.AppGuard;
import com.mibetro.sandbox.receiver.LaunchPadGuard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Job 4 (keeping the child in) and the rules it rests on: AppGuard's decisions and the block mode. */
@RunWith(RobolectricTestRunner.class)
public class GuardTest {

	@Rule
	public ServerRule rule = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Flattened components as ComponentName.unflattenFromString reads them: a leading dot in the
	 * class is prefixed with the package, so BEARS names org.learn.countingbears.MainActivity.
	 */
	static final String BEARS = "org.learn.countingbears/.MainActivity";
	static final String NOTES = "com.example.notes/.MainActivity";
	static final String SANDBOX = "com.mibetro.sandbox/.SandboxActivity";

	/** The running tasks, foreground first, given as base and top component of each. */
	static void tasks(String... baseAndTop) {
		List<ActivityManager.RunningTaskInfo> list = new ArrayList<>();
		// Arguments go in pairs, base then top, so tasks(BEARS, NOTES) makes one task based on the
		// bears app with notes on top; the count must be even.
		for (int i = 0; i < baseAndTop.length; i += 2) {
			ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
			info.baseActivity = ComponentName.unflattenFromString(baseAndTop[i]);
			info.topActivity = ComponentName.unflattenFromString(baseAndTop[i + 1]);
			list.add(info);
		}
		// The list stands for all running tasks, so each call replaces what an earlier call set
		// up.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(list);
	}

	/** The activities started since the last call. */
	static List<Intent> started() {
		List<Intent> all = new ArrayList<>();
		// getNextStartedActivity removes what it returns and gives null once empty, so a second
		// call right after returns an empty list.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			all.add(next);
		}
		return all;
	}

	static Intent lastBroadcast(String action) {
		Intent found = null;
		// Keeps overwriting found, so the result is the latest broadcast with this action, or null
		// when none was sent since the list was last cleared.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			found = action.equals(sent.getAction()) ? sent : found;
		}
		return found;
	}

	/** The overlay windows holding a view with this id. */
	static int overlays(WindowManager wm, int id) {
		int count = 0;
		// findViewById also matches the view itself, so each window counts once wherever the id
		// sits in it; one popup shown gives 1.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			count += view.findViewById(id) != null ? 1 : 0;
		}
		return count;
	}

	@Test
	public void launchPadGuardBringsThePlayScreenBackWhileAnotherAppIsOnTop() {
		ActivityController<SandboxActivity> play = PlayScreenTest.openPlayScreen(rule);
		// PreventKillService runs once the play screen has focus
		assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(s -> s.getComponent() != null && s.getComponent().getClassName().equals(PreventKillService.class.getName())));
		// Discards the launches made while opening the play screen, so back.get(0) can only be the
		// relaunch.
		started();
		play.pause();
		tasks(NOTES, NOTES);
		PlayScreenTest.fire(LaunchPadGuard.class);
		List<Intent> back = started();
		assertEquals(SandboxActivity.class.getName(), back.get(0).getComponent().getClassName());
		// The relaunch comes from a receiver, not an activity, and Android refuses such a start
		// unless it asks for a new task.
		assertTrue((back.get(0).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void appGuardBlocksAPurchaseScreenAndThePopupRestartsOrCloses() {
		ActivityController<SandboxActivity> play = PlayScreenTest.openPlayScreen(rule);
		// Block mode is a string preference; commit writes it at once, before the guard reads it.
		play.get().prefs.edit().putString(play.get().getString(R.string.sandbox_block_mode_key), "1").commit();
		PlayScreenTest.tap(play.get(), "org.learn.countingbears");
		started();
		play.pause().stop();
		tasks(BEARS, "com.android.vending/com.android.vending.billing.InAppBuyPageActivity");
		PlayScreenTest.fire(AppGuard.class);
		assertTrue(lastBroadcast("com.mibetro.sandbox.BLOCK_APP").getBooleanExtra("guard_event_key", false));

		// block mode 1: the play screen comes back, logs the block and shows the blocked popup
		play.newIntent(started().get(0));
		assertEquals("[org.learn.countingbears]", UsageSyncTest.column(MibetroContentProvider.SANDBOX_BLOCK_INFO_URI, "app_packagename").toString());
		Intent popupIntent;
		// The condition pops one started service per pass and the body stays empty; String.valueOf
		// turns a missing component into "null", so action-only starts are skipped without
		// throwing.
		while (!String.valueOf((popupIntent = shadowOf(app).getNextStartedService()).getComponent()).contains(BlockedPopupService.class.getName())) {
			// the services started before (the push registration goes by action, without a component)
		}
		BlockedPopupService popup = Robolectric.buildService(BlockedPopupService.class, popupIntent).create().startCommand(0, 1).get();
		assertEquals(1, overlays(popup.windowManager, R.id.back_to_app_button));

		// the restart button launches the app again
		popup.popupView.findViewById(R.id.back_to_app_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, overlays(popup.windowManager, R.id.back_to_app_button));
		assertEquals("org.learn.countingbears", started().get(0).getComponent().getPackageName());

		// a touch outside the popup closes it without launching anything
		popup = Robolectric.buildService(BlockedPopupService.class, popupIntent).create().startCommand(0, 2).get();
		// ACTION_OUTSIDE is what a window gets for a touch beyond its bounds; times, position and
		// meta state are all 0.
		popup.onTouch(popup.popupView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(0, overlays(popup.windowManager, R.id.back_to_app_button));
		// The latest restart broadcast carries an empty package name, and no activity is started.
		assertEquals("", lastBroadcast("com.mibetro.sandbox.RESTART_SANDBOX_APP").getStringExtra("package_name"));
		assertTrue(started().isEmpty());
	}

	@Test
	public void blockedPopupStartedAgainReplacesTheShownOneAndOutlivesTheOldTimer() {
		PlayScreenTest.openPlayScreen(rule);
		// One controller for all starts, so each startCommand reaches the same instance, as
		// repeated starts of a running service do.
		ServiceController<BlockedPopupService> popup = Robolectric.buildService(BlockedPopupService.class,
				new Intent(app, BlockedPopupService.class).putExtra("package_name", "org.learn.countingbears")).create().startCommand(0, 1);
		popup.startCommand(0, 2);
		assertEquals(1, overlays(popup.get().windowManager, R.id.back_to_app_button));
		// closed by its button and shown again 3 s in: the first popups' 7 s timer leaves the new one
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		popup.get().popupView.findViewById(R.id.back_to_app_button).performClick();
		popup.startCommand(0, 3);
		// The clock is now at 8 s: past the 7 s timer of the start at 0 s, but only 5 s into the
		// start at 3 s, so one overlay remains.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(1, overlays(popup.get().windowManager, R.id.back_to_app_button));
	}

	@Test
	public void popupServicesRestartedWithoutAnIntentShowNothing() {
		BlockedPopupService blocked = Robolectric.buildService(BlockedPopupService.class).create().get();
		// A null intent, as onStartCommand receives when the system restarts a service without
		// redelivering; the sum of both counts must stay 0.
		blocked.onStartCommand(null, 0, 1);
		DirectedPopupService directed = Robolectric.buildService(DirectedPopupService.class).create().get();
		directed.onStartCommand(null, 0, 1);
		assertEquals(0, overlays(blocked.windowManager, R.id.back_to_app_button) + overlays(directed.windowManager, R.id.launched_app_icon));
	}

	/** What one AppGuard poll broadcasts after Counting Bears was launched. */
	private Intent guard(boolean social, boolean purchases, boolean calls, List<String> allowed, String... tasks) {
		// Clears earlier broadcasts so lastBroadcast sees only this poll's; null means the poll
		// sent nothing.
		shadowOf(app).clearBroadcastIntents();
		tasks(tasks);
		// Calls onReceive directly instead of waiting for an alarm; the extras carry the rules and
		// the launched package the tasks are checked against.
		new AppGuard().onReceive(app, new Intent(app, AppGuard.class).putExtra("block_socialgaming", social)
				.putExtra("block_inapp_purchasing", purchases).putExtra("block_phonecalls", calls)
				.putStringArrayListExtra("allowed_apps", new ArrayList<>(allowed))
				.putExtra("base_activity_package", "org.learn.countingbears"));
		return lastBroadcast("com.mibetro.sandbox.BLOCK_APP");
	}

	@Test
	public void appGuardBlocksWhatIsNotAllowedAndLetsTheRestRun() {
		// allClearMode is static, so it outlives each new AppGuard and is reset before the polls
		// below.
		AppGuard.allClearMode = false;
		List<String> room = Arrays.asList("org.learn.countingbears", "com.kidsapps.fingerpaint", "com.mibetro.sandbox");
		assertNull(guard(true, true, false, room, BEARS, BEARS));
		Intent other = guard(true, true, false, room, BEARS, NOTES);
		assertTrue(other.getBooleanExtra("guard_event_key", false));
		assertEquals("org.learn.countingbears", other.getStringExtra("launched_package"));
		assertFalse(other.hasExtra("social_block_event"));
		// social screens are blocked and marked as such, unless social gaming is allowed
		String social = "org.learn.countingbears/com.openfeint.api.ui.Dashboard";
		assertTrue(guard(true, true, false, room, BEARS, social).getBooleanExtra("social_block_event", false));
		assertNull(guard(false, true, false, room, BEARS, social));
		// purchase screens are blocked even when their store is allowed, unless purchases are allowed
		List<String> withStore = new ArrayList<>(room);
		withStore.add("com.android.vending");
		String purchase = "com.android.vending/com.android.vending.billing.InAppBuyPageActivity";
		assertTrue(guard(true, true, false, withStore, BEARS, purchase).getBooleanExtra("guard_event_key", false));
		assertNull(guard(true, false, false, withStore, BEARS, purchase));
		// the phone may come up unless calls are blocked
		String phone = "com.android.phone/.InCallScreen";
		assertNull(guard(true, true, false, room, BEARS, phone));
		assertTrue(guard(true, true, true, room, BEARS, phone).getBooleanExtra("guard_event_key", false));
		// the launched app has gone and another one is up: only the package goes with the block
		assertFalse(guard(true, true, false, room, NOTES, NOTES, SANDBOX, SANDBOX).getBooleanExtra("guard_event_key", true));
		// back at the play screen nothing is sent and the guard stops polling
		PlayScreenTest.cancel(AppGuard.class);
		assertNull(guard(true, true, false, room, SANDBOX, SANDBOX));
		assertTrue(PlayScreenTest.alarms(AppGuard.class).isEmpty());
	}

	@Test
	public void blockModeZeroDirectsBackWithOnePopupUntilAllClearAndModeOneBringsThePlayScreen() {
		ActivityController<SandboxActivity> play = PlayScreenTest.openPlayScreen(rule);
		play.pause();
		started();
		// Started by hand, then cleared from the records, so only services started by the
		// broadcasts remain.
		Robolectric.buildService(PreventKillService.class).create().startCommand(0, 1);
		shadowOf(app).clearStartedServices();
		Intent block = new Intent("com.mibetro.sandbox.BLOCK_APP").putExtra("guard_event_key", true)
				.putExtra("launched_package", "org.learn.countingbears");
		app.sendBroadcast(block);
		app.sendBroadcast(block);
		ShadowLooper.idleMainLooper();
		// mode 0: the directed popup; however often it is asked for, one is shown
		DirectedPopupService directed = null;
		// Each start is fed to one instance built from the first intent, as the system does for a
		// running service, so two requests give one overlay.
		for (Intent start : shadowOf(app).getAllStartedServices()) {
			assertEquals(DirectedPopupService.class.getName(), start.getComponent().getClassName());
			directed = directed != null ? directed : Robolectric.buildService(DirectedPopupService.class, start).create().get();
			directed.onStartCommand(start, 0, 1);
		}
		assertEquals(1, overlays(directed.windowManager, R.id.launched_app_icon));
		assertTrue(started().isEmpty());
		// all clear: the popup goes and stays gone
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent("com.mibetro.sandbox.BLOCK_APP").putExtra("all_clear", true));
		ShadowLooper.idleMainLooper();
		assertEquals(0, overlays(directed.windowManager, R.id.launched_app_icon));
		assertTrue(shadowOf(app).getAllStartedServices().isEmpty());

		// mode 1 brings the play screen to the front instead
		play.get().prefs.edit().putString(play.get().getString(R.string.sandbox_block_mode_key), "1").commit();
		tasks(BEARS, NOTES);
		app.sendBroadcast(block);
		ShadowLooper.idleMainLooper();
		assertEquals(SandboxActivity.class.getName(), started().get(0).getComponent().getClassName());
	}
}
