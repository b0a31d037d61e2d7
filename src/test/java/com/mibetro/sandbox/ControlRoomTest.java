/*
 * Robolectric tests for the control room, run against ServerRule's local server. The static
 * helpers chain together: startMain launches Main, openControlRoom follows Main's start into
 * SandboxManagement and waits for the grid, and tap, click, longPress and menu each act on a
 * screen and then call started to claim the single activity that action opened. started clears
 * Robolectric's list of started activities after reading it, so each assertion sees only what the
 * last action launched. Results from child screens are handed back by hand with receiveResult, and
 * asynchronous work is awaited with ServerRule.waitFor or by idling the main looper.
 */
package com.mibetro.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.sandbox.cache.AppStore;
import com.mibetro.sandbox.dialog.ContextMenuDialog;
import com.mibetro.sandbox.dialog.DiscoverAppsStreamDialog;
import com.mibetro.sandbox.dialog.ManageAppListDialog;
import com.mibetro.sandbox.dialog.MoreInfoDialog;
import com.mibetro.sandbox.dialog.RateUsDialog;
import com.mibetro.sandbox.dialog.ScreenShotDialog;
import com.mibetro.sandbox.dialog.ShareSandboxDialog;
import com.mibetro.sandbox.metrics.AppMetricsCollector;
import com.mibetro.sandbox.service.MibetroService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The control room (SandboxManagement): its grid, buttons, app details, context menu and blocking. */
@RunWith(RobolectricTestRunner.class)
public class ControlRoomTest {

	@Rule
	public ServerRule rule = new ServerRule();

	/** A family in control-room mode, started from the launcher. */
	static ActivityController<Main> startMain(ServerRule rule) {
		// Family 1 is the family whose server-side room the tests later read and change.
		rule.setUpFamily("1");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup drives the activity through create, start, resume and visible.
		return Robolectric.buildActivity(Main.class, launcher).setup();
	}

	/** Follows Main to the control room, lets it load, and drops its first-launch help. */
	static SandboxManagement openControlRoom(Main main) {
		// Main starts the control room from its own asynchronous work, so the test polls until a
		// start is recorded.
		ServerRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = started(main).intent;
		assertEquals(SandboxManagement.class.getName(), next.getComponent().getClassName());
		// Window focus is delivered on top of setup.
		SandboxManagement room = Robolectric.buildActivity(SandboxManagement.class, next).setup()
				.windowFocusChanged(true).get();
		// Four tiles means the grid has loaded: the sound board plus the three reviewed room apps.
		ServerRule.waitFor(() -> shown(room).size() == 4);
		// The first-launch help is the one recorded start; started also clears it from the list.
		assertEquals(MoreInfoDialog.class.getName(), started(room).intent.getComponent().getClassName());
		return room;
	}

	/** The one screen started since the last look (Robolectric keeps one list for the whole app). */
	static ShadowActivity.IntentForResult started(Activity screen) {
		ShadowActivity.IntentForResult only = shadowOf(screen).getNextStartedActivityForResult();
		assertNotNull(only);
		// A second entry would mean the action opened more than one screen.
		assertNull("one screen", shadowOf(screen).getNextStartedActivityForResult());
		// Empties the shared list so that the next call sees only new starts.
		shadowOf(screen).clearNextStartedActivities();
		return only;
	}

	/** The labels the grid shows. */
	static List<String> shown(SandboxManagement room) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < room.appGrid.getChildCount(); i++) {
			// Reads the label of each child the grid has created, in on-screen order.
			labels.add(((TextView) room.appGrid.getChildAt(i).findViewById(R.id.label)).getText().toString());
		}
		return labels;
	}

	static View tile(SandboxManagement room, String label) {
		// A missing label gives index -1, and getChildAt then returns null, so the caller fails at
		// its next use of the tile.
		return room.appGrid.getChildAt(shown(room).indexOf(label));
	}

	/** Taps a grid tile and gives the screen it opened. */
	static ShadowActivity.IntentForResult tap(SandboxManagement room, String label) {
		// The child index doubles as the adapter position, which holds only while the first item
		// is the first child.
		room.appGrid.performItemClick(tile(room, label), shown(room).indexOf(label), 0);
		return started(room);
	}

	/** Clicks a view and gives the one screen that opened. */
	static ShadowActivity.IntentForResult click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return started(screen);
	}

	static void assertOpens(Class<?> screen, int requestCode, ShadowActivity.IntentForResult started) {
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
	}

	/** Presses a grid tile with the finger until the long press fires, then lifts it. */
	static void longPress(SandboxManagement room, String label) {
		// Runs the looper first so that a changed grid is laid out again and the tile's
		// coordinates are current.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the grid lays out any change
		View item = tile(room, label);
		// Centre of the tile in the grid's own coordinates, which is what dispatchTouchEvent on
		// the grid expects.
		float x = item.getLeft() + item.getWidth() / 2f;
		float y = item.getTop() + item.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		room.appGrid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances past the tap timeout plus the long-press timeout, with 100 ms to spare, so the
		// grid's long press fires while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()
				+ ViewConfiguration.getLongPressTimeout() + 100));
		// Reusing the same downTime ties this up event to the press.
		room.appGrid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the context menu on a tile, presses a button there and hands its result back. */
	static void menu(SandboxManagement room, String label, int button) {
		longPress(room, label);
		ShadowActivity.IntentForResult started = started(room);
		// The room opens its context menu for a result, under shareRequestCode.
		assertOpens(ContextMenuDialog.class, SandboxManagement.shareRequestCode, started);
		ContextMenuDialog menu = Robolectric.buildActivity(ContextMenuDialog.class, started.intent).setup().get();
		menu.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Hands the menu's result back to the room, as the system would once the menu finishes.
		shadowOf(room).receiveResult(started.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
	}

	@Test
	public void controlRoomShowsTheRoomAndOpensItsScreens() {
		SandboxManagement room = openControlRoom(startMain(rule).get());
		// the sound board first, then the room's apps by name; the unreviewed Notes is not in the room
		assertEquals(Arrays.asList("Kidora ???", "Counting Bears", "Finger Paint", "Road Trip Bingo"), shown(room));

		// Manage Apps opens with request code 4; share and preferences record -1, Robolectric's
		// code for a start made without a result.
		assertOpens(ManageAppListDialog.class, 4, click(room, R.id.manage_apps_selection));
		assertOpens(DiscoverAppsStreamDialog.class, SandboxManagement.REQUEST_DISCOVER_APPS, click(room, R.id.new_apps_button));
		assertOpens(ShareSandboxDialog.class, -1, click(room, R.id.menu_share));
		assertOpens(Preferences.class, -1, click(room, R.id.menu_prefs));

		// clickMenuItem reaches the options-menu handler without the menu being shown.
		shadowOf(room).clickMenuItem(R.id.manage_sandbox_menu_help);
		assertEquals(MoreInfoDialog.class.getName(), started(room).intent.getComponent().getClassName());
		shadowOf(room).clickMenuItem(R.id.manage_sandbox_menu_feedback);
		// The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
		Intent email = started(room).intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("feedback@mibetro.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void startPlayingAndBackLeaveThroughMain() {
		ActivityController<Main> main = startMain(rule);
		SandboxManagement room = openControlRoom(main.get());

		// The room does not open the play screen itself; Main does so after it receives this
		// intent.
		room.findViewById(R.id.launch_bar_button).performClick();
		Intent toMain = started(room).intent;
		assertTrue(toMain.getBooleanExtra("start_sandbox", false));
		assertTrue(room.isFinishing());
		// newIntent delivers the intent to the existing Main through onNewIntent.
		main.newIntent(toMain);
		// Main's loaders post with small delays: let the clock run
		ServerRule.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return shadowOf(main.get()).peekNextStartedActivity() != null;
		});
		assertEquals(SandboxActivity.class.getName(), started(main.get()).intent.getComponent().getClassName());

		// start_management sends Main back to the control room, so openControlRoom applies again,
		// help screen included.
		main.newIntent(new Intent().putExtra("start_management", true));
		SandboxManagement again = openControlRoom(main.get());
		// Back also goes through Main, which finishes when it sees exit_application.
		again.onBackPressed();
		Intent exit = started(again).intent;
		assertTrue(exit.getBooleanExtra("exit_application", false));
		main.newIntent(exit);
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void theBarShowsAndItsMenuReachesHelpAndFeedback() {
		SandboxManagement room = openControlRoom(startMain(rule).get());
		assertTrue(room.getActionBar().isShowing());
		PlayScreenTest.fromBar(room, "Help");
		assertEquals(MoreInfoDialog.class.getName(), started(room).intent.getComponent().getClassName());
		PlayScreenTest.fromBar(room, "Feedback");
		assertEquals(Intent.ACTION_SEND, ((Intent) started(room).intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	/** Main given the control room's exit request: the rating prompt it opened, or null when it only finished. */
	static RateUsDialog exit(ActivityController<Main> main, Intent exit) {
		main.newIntent(exit);
		assertTrue(main.get().isFinishing());
		// The rating prompt, when Main decides to show one, is the next started activity.
		Intent prompt = shadowOf(main.get()).getNextStartedActivity();
		// not destroyed: RateUsDialog ends the process in onDestroy
		return prompt == null ? null : Robolectric.buildActivity(RateUsDialog.class, prompt).setup().get();
	}

	@Test
	public void backPromptsForARatingFromTheLaunchCountUntilAStoppingAnswer() {
		ActivityController<Main> main = startMain(rule);
		SandboxManagement room = openControlRoom(main.get());
		room.onBackPressed();
		Intent back = started(room).intent;
		// Below RATE_PROMPT_LAUNCHES, Main only finishes and shows no prompt.
		assertNull(exit(main, back)); // one control-room start so far

		Mibetro app = (Mibetro) room.getApplication();
		String count = app.getString(R.string.current_launch_count_key);
		for (int answer : new int[] { R.id.rate_it_button, R.id.no_thanks_button, R.id.feedback_email_button }) {
			// Each round starts with prompting allowed and the count at RATE_PROMPT_LAUNCHES.
			app.prefsEditor.remove(app.getString(R.string.stop_rating_prompting_key)).putInt(count, Main.RATE_PROMPT_LAUNCHES).commit();
			// Maybe Later resets the count, so the next exit stays silent.
			exit(main, back).findViewById(R.id.maybe_later_button).performClick();
			assertNull(exit(main, back)); // put off: the count starts again
			app.prefsEditor.putInt(count, Main.RATE_PROMPT_LAUNCHES).commit();
			RateUsDialog prompt = exit(main, back);
			prompt.findViewById(answer).performClick();
			assertTrue(prompt.isFinishing());
			shadowOf(prompt).clearNextStartedActivities(); // the store or the mail chooser
			// Even at double the threshold, no prompt follows any of the three answers.
			app.prefsEditor.putInt(count, 2 * Main.RATE_PROMPT_LAUNCHES).commit();
			assertNull(exit(main, back));
		}
	}

	@Test
	public void appInstalledIntoTheRoomJoinsTheGrid() {
		SandboxManagement room = openControlRoom(startMain(rule).get());
		// Mibetro binds the service; Robolectric does not start bound services by itself
		Robolectric.setupService(MibetroService.class);
		// Adding the app to the server room first keeps the server's view in agreement with the
		// local install.
		rule.server.families.get("1").room.add("com.kidsapps.animalsounds");

		ServerRule.install("com.kidsapps.animalsounds", "Animal Sounds");
		// ACTION_PACKAGE_ADDED with a package: URI is the system's install broadcast.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
				Uri.parse("package:com.kidsapps.animalsounds")));
		ServerRule.waitFor(() -> shown(room).contains("Animal Sounds"));
		// it stays once the room's profile fetch and the app's own package load have run
		long until = System.currentTimeMillis() + 2000;
		// Runs the looper for 2 s of wall time, so that late reloads which could drop the app get
		// their chance.
		ServerRule.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return System.currentTimeMillis() > until;
		});
		// Apps are sorted by name after the sound board, so the new app lands second.
		assertEquals(Arrays.asList("Kidora ???", "Animal Sounds", "Counting Bears", "Finger Paint", "Road Trip Bingo"), shown(room));
	}

	@Test
	public void appUninstalledWhileOpenLeavesTheGridAndAnUpdatedOneStays() {
		SandboxManagement room = openControlRoom(startMain(rule).get());
		Robolectric.setupService(MibetroService.class);
		// The update must not be taken as a removal; only the uninstalled app leaves the grid.
		PackagesTest.update("net.trip.bingo");
		PackagesTest.uninstall("org.learn.countingbears");
		ServerRule.waitFor(() -> shown(room).equals(Arrays.asList("Kidora ???", "Finger Paint", "Road Trip Bingo")));
	}

	@Test
	public void appDetailsShowTheServerInfoAndTheSoundBoardItsPanel() {
		SandboxManagement room = openControlRoom(startMain(rule).get());
		ShadowActivity.IntentForResult started = tap(room, "Counting Bears");
		assertOpens(ApplicationInfo.class, 30, started);
		ApplicationInfo info = Robolectric.buildActivity(ApplicationInfo.class, started.intent).setup().get();
		// Both screenshots becoming visible marks the details as loaded from the server.
		ServerRule.waitFor(() -> info.screencap1View.getVisibility() == View.VISIBLE
				&& info.screencap2View.getVisibility() == View.VISIBLE);

		assertEquals("Counting Bears", ((TextView) info.findViewById(R.id.app_name)).getText().toString());
		// The rating is shown as five U+2605 star characters.
		assertEquals("\u2605\u2605\u2605\u2605\u2605", ((TextView) info.findViewById(R.id.mibetro_rating)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.educational).getVisibility());
		assertEquals("Count the bears.", ((TextView) info.findViewById(R.id.developer_text)).getText().toString().trim());

		info.screencap2View.performClick();
		// Tapping the second screenshot puts it first in the viewer's list.
		assertEquals(Arrays.asList("http://localhost:8765/images/counting-bears-2.png", "http://localhost:8765/images/counting-bears-1.png"),
				started(info).intent.getStringArrayListExtra(ScreenShotDialog.screenshotsKey));
		info.findViewById(R.id.share_button).performClick();
		Intent share = started(info).intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Counting Bears (https://market.android.com/details?id=org.learn.countingbears"));
		info.findViewById(R.id.manage_play_button).performClick();
		assertEquals("org.learn.countingbears", started(info).intent.getComponent().getPackageName());

		ApplicationInfo boardInfo = Robolectric.buildActivity(ApplicationInfo.class, tap(room, "Kidora ???").intent).setup().get();
		ViewGroup panel = (ViewGroup) boardInfo.findViewById(R.id.about_details_layout);
		assertNotNull(panel.findViewById(R.id.feature_progress_bar));
	}

	@Test
	public void closedAppDetailsLeaveNoObserverOnTheImageCache() {
		SandboxManagement room = openControlRoom(startMain(rule).get());
		// Counting before and after exposes a details screen that is still subscribed once
		// destroyed.
		int observers = room.mibetro.getCacheStore().countObservers();
		// setup followed by destroy runs the screen's whole lifecycle.
		Robolectric.buildActivity(ApplicationInfo.class, tap(room, "Counting Bears").intent).setup().destroy();
		assertEquals(observers, room.mibetro.getCacheStore().countObservers());
	}

	@Test
	public void longPressOpensOnlyTheContextMenuWhichSharesPostsAndLaunches() {
		SandboxManagement room = openControlRoom(startMain(rule).get());

		menu(room, "Finger Paint", R.id.menu_share);
		Intent share = started(room).intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("My family is playing Finger Paint"));

		menu(room, "Road Trip Bingo", R.id.menu_launch);
		assertEquals("net.trip.bingo", started(room).intent.getComponent().getPackageName());
		AlarmManager alarms = (AlarmManager) room.getSystemService(Context.ALARM_SERVICE);
		// Launching an app also schedules AppMetricsCollector through an alarm.
		assertEquals(AppMetricsCollector.class.getName(),
				shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

		menu(room, "Road Trip Bingo", R.id.menu_post);
		assertEquals("Share your apps on Facebook", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void blockedAppLeavesTheGridAndTheRoomLocallyAndOnTheServer() {
		SandboxManagement room = openControlRoom(startMain(rule).get());
		Set<String> serverRoom = rule.server.families.get("1").room;

		// from the app details
		Intent details = tap(room, "Counting Bears").intent;
		ApplicationInfo info = Robolectric.buildActivity(ApplicationInfo.class, details).setup().get();
		info.findViewById(R.id.block_app_button).performClick();
		// The details screen's block result is handed back to the room, as the system would do.
		shadowOf(room).receiveResult(details, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		// from the context menu
		menu(room, "Road Trip Bingo", R.id.menu_block);

		// Both removals reach the server, while the untouched Finger Paint stays.
		ServerRule.waitFor(() -> !serverRoom.contains("org.learn.countingbears") && !serverRoom.contains("net.trip.bingo"));
		ServerRule.waitFor(() -> shown(room).equals(Arrays.asList("Kidora ???", "Finger Paint")));
		ServerRule.waitFor(() -> ShadowToast.showedToast("Application: net.trip.bingo removed from remote Mibetro sandbox"));
		// The local active set for the family room holds neither app any more.
		Set<?> active = AppStore.getActiveApps(room, "family_room");
		assertFalse(active.contains("org.learn.countingbears"));
		assertFalse(active.contains("net.trip.bingo"));
		assertTrue(serverRoom.contains("com.kidsapps.fingerpaint"));
	}

	@Test
	public void blockingWithTheServerDownEndsOnTheErrorPath() {
		SandboxManagement room = openControlRoom(startMain(rule).get());
		// With the server stopped, the removal request fails.
		rule.server.stop();
		menu(room, "Road Trip Bingo", R.id.menu_block);
		ServerRule.waitFor(() -> ShadowToast.showedToast("Error removing application from remote Mibetro sandbox"));
		// the handler's reply reloads the grid from the local room, which no longer holds the app
		ServerRule.waitFor(() -> shown(room).equals(Arrays.asList("Kidora ???", "Counting Bears", "Finger Paint")));
		assertFalse(AppStore.getActiveApps(room, "family_room").contains("net.trip.bingo"));
	}

	@Test
	public void contextMenuReturnsTheButtonPressed() {
		// Pressing root_layout ends the menu with RESULT_CANCELED and no data; each button returns
		// its code under button_pressed.
		int[] buttons = { R.id.menu_share, R.id.menu_post, R.id.menu_block, R.id.menu_launch, R.id.root_layout };
		int[] codes = { 1, 2, 3, 5, -1 };
		for (int i = 0; i < buttons.length; i++) {
			// A fresh menu is built on each pass, with placement extras, because one click
			// finishes it.
			Intent open = new Intent(RuntimeEnvironment.getApplication(), ContextMenuDialog.class)
					.putExtra("y_coord", 120).putExtra("x_coord", 40);
			ContextMenuDialog menu = Robolectric.buildActivity(ContextMenuDialog.class, open).setup().get();
			menu.findViewById(buttons[i]).performClick();
			// Idling lets posted work run before the finish and the result are checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(menu.isFinishing());
			if (codes[i] == -1) {
				assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());
				assertNull(shadowOf(menu).getResultIntent());
			} else {
				assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
				assertEquals(codes[i], shadowOf(menu).getResultIntent().getIntExtra("button_pressed", 0));
			}
		}
	}
}
