/*
 * Walks a set-up family from the launcher activity Main to the play screen SandboxActivity and
 * checks what that screen shows and starts. This covers the grid of room apps, the switch to the
 * gallery view, launching an app along with the alarms that guard and count it, the action bar's
 * menu, and unlocking by pattern or by the family's email. Every test enters through
 * openPlayScreen. The alarms and cancel helpers work on the shadow AlarmManager's scheduled
 * alarms, and the two child overloads find views by type. draw turns grid cells into touch events
 * on the lock pattern view. Started activities come off a queue one at a time, so tests first take
 * off the first-launch help before they check what an action started.
 */
package com.mibetro.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.sandbox.cache.ResourceCache;
import com.mibetro.sandbox.dialog.MoreInfoDialog;
import com.mibetro.sandbox.dialog.SandboxPrefsDialog;
import com.mibetro.sandbox.dialog.UnlockDialog;
import com.mibetro.sandbox.fun.SoundBoardSandbox;
import com.mibetro.sandbox.metrics.AppMetricsCollector;
import com.mibetro.sandbox.receiver.AppGuard;
import com.mibetro.sandbox.receiver.LaunchPadGuard;
import com.mibetro.sandbox.service.MibetroService;
import com.mibetro.sandbox.view.AppGalleryView;
import com.mibetro.sandbox.view.LockPatternView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** Jobs 1-3 of the play screen: the room's apps, launching one, unlocking to the control room. */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {

	@Rule
	public ServerRule rule = new ServerRule();

	/** The launcher start of a set-up family in play mode, up to the play screen with focus and its apps. */
	static ActivityController<SandboxActivity> openPlayScreen(ServerRule rule) {
		// the guard flags are static and outlive a test's activities
		SandboxActivity.clearExternalLaunch();
		SandboxActivity.clearPopupShowing();
		AppGuard.allClearMode = false;
		rule.setUpFamily("0");
		// Main is started the way the launcher starts it. Its start of SandboxActivity does not
		// happen within setup(), so the test polls until it is queued.
		Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		ServerRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SandboxActivity.class.getName(), next.getComponent().getClassName());
		// After setup the screen gets window focus. The poll then waits until root_layout holds
		// either a GridView or an AppGalleryView, whichever one the saved view choice selects.
		ActivityController<SandboxActivity> play = Robolectric.buildActivity(SandboxActivity.class, next).setup().windowFocusChanged(true);
		ServerRule.waitFor(() -> grid(play.get()) != null || child(play.get(), AppGalleryView.class) != null);
		return play;
	}

	static GridView grid(SandboxActivity play) {
		return child(play, GridView.class);
	}

	/**
	 * Searches only the direct children of root_layout and returns the first of the type, or null.
	 * This is where the grid and the gallery replace each other.
	 */
	static <T> T child(SandboxActivity play, Class<T> type) {
		ViewGroup root = play.findViewById(R.id.root_layout);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (type.isInstance(root.getChildAt(i))) {
				return type.cast(root.getChildAt(i));
			}
		}
		return null;
	}

	/** Taps the grid cell of the package. */
	static void tap(SandboxActivity play, String packageName) {
		// The position comes from the data source's entries, not from the grid's views, so cells
		// that are not drawn can still be tapped. If the package is missing, the test fails with
		// an AssertionError.
		GridView grid = grid(play);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (play.dataSource.getEntry(i).packageName.equals(packageName)) {
				grid.performItemClick(grid, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError(packageName + " not on the play screen");
	}

	/**
	 * Keeps the scheduled alarms whose PendingIntent targets the receiver class. Every scheduled
	 * alarm's saved intent must name a component, or getComponent() returns null here.
	 */
	static List<ShadowAlarmManager.ScheduledAlarm> alarms(Class<?> receiver) {
		List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				found.add(alarm);
			}
		}
		return found;
	}

	static void fire(Class<?> receiver) {
		// Fires only the first matching alarm, then runs the main looper so the receiver's work
		// finishes.
		shadowOf(alarmManager()).fireAlarm(alarms(receiver).get(0));
		ShadowLooper.idleMainLooper();
	}

	static void cancel(Class<?> receiver) {
		// Cancelling through AlarmManager with the same PendingIntent removes the alarm, so
		// alarms(receiver) is empty afterwards.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(receiver)) {
			alarmManager().cancel(alarm.operation);
		}
	}

	static AlarmManager alarmManager() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void playScreenShowsTheRoomAppsWithTheSoundBoardFirstAndKeepsTheViewChoice() {
		SandboxActivity play = openPlayScreen(rule).get();
		List<String> shown = new ArrayList<>();
		// The entries are read from the data source in adapter order, which puts the sound board's
		// class name first and then the three room apps.
		for (int i = 0; i < grid(play).getAdapter().getCount(); i++) {
			shown.add(play.dataSource.getEntry(i).packageName);
		}
		assertEquals(Arrays.asList(SoundBoardSandbox.class.getName(), "org.learn.countingbears", "com.kidsapps.fingerpaint", "net.trip.bingo"), shown);

		// the first-launch help
		Intent help = shadowOf(play).getNextStartedActivity();
		assertEquals(MoreInfoDialog.class.getName(), help.getComponent().getClassName());
		assertEquals(R.layout.more_info_sandboxplay_dialog, help.getIntExtra("view_id", 0));

		// the prefs icon: the gallery is chosen, shown and kept
		play.findViewById(R.id.sandbox_menu_prefs).performClick();
		Intent prefsIntent = shadowOf(play).getNextStartedActivity();
		SandboxPrefsDialog prefs = Robolectric.buildActivity(SandboxPrefsDialog.class, prefsIntent).setup().get();
		prefs.findViewById(R.id.gallery_selection).performClick();
		// The prefs dialog's result is handed back as onActivityResult would receive it. That is
		// what swaps the grid for the gallery.
		shadowOf(play).receiveResult(prefsIntent, shadowOf(prefs).getResultCode(), shadowOf(prefs).getResultIntent());
		AppGalleryView gallery = child(play, AppGalleryView.class);
		assertEquals(null, grid(play));
		// The choice is stored as 1 under the view-selection key, so the play screen opens on the
		// gallery from then on.
		assertEquals(1, play.prefs.getInt(play.getString(R.string.sandbox_view_selection_key), 0));
		// the gallery shows a reviewed app's screenshot once it is fetched and decoded, and launches on play
		ServerRule.waitFor(() -> ((ImageView) play.galleryAdapter.getView(1, null, gallery).findViewById(R.id.screencap_1)).getDrawable() != null);
		play.galleryAdapter.getView(2, null, gallery).findViewById(R.id.play_button).performClick();
		// 100 ms of looper time lets a launch that the play button delays go through.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("com.kidsapps.fingerpaint", shadowOf(play).getNextStartedActivity().getComponent().getPackageName());

		// help from the menu
		shadowOf(play).clickMenuItem(R.id.play_sandbox_menu_help);
		assertEquals(MoreInfoDialog.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aClosedPlayScreenNoLongerWatchesTheAppsImageCache() {
		ActivityController<SandboxActivity> play = openPlayScreen(rule);
		ResourceCache cache = ((Mibetro) play.get().getApplication()).getCacheStore();
		// Counting before and after allows for observers that others registered. Destroying the
		// screen must remove exactly its own one.
		int watchers = cache.countObservers();
		play.pause().stop().destroy();
		assertEquals(watchers - 1, cache.countObservers());
	}

	/** Taps the bar's overflow button and, in the menu it opens, the item with the title. */
	static void fromBar(Activity screen, String title) {
		ShadowLooper.idleMainLooper(); // the bar takes the options menu on the next frame
		ArrayList<View> overflow = new ArrayList<>();
		// The overflow button is found by its content description "More options", which is the
		// text in the default English locale.
		screen.getWindow().getDecorView().findViewsWithText(overflow, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		overflow.get(0).performClick();
		ShadowLooper.idleMainLooper();
		// The opened menu sits in a window of its own, so the last view added to the window
		// manager is its root. That root is searched in depth for the ListView.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(screen.getSystemService(WindowManager.class))).getViews();
		ListView items = child(windows.get(windows.size() - 1), ListView.class);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (((MenuItem) items.getAdapter().getItem(i)).getTitle().equals(title)) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(title + " not in the bar's menu");
	}

	/**
	 * A depth-first search that includes the view itself. It returns the first match in child
	 * order, or null.
	 */
	static <T> T child(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = child(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theBarShowsAndItsMenuUnlocks() {
		SandboxActivity play = openPlayScreen(rule).get();
		// Takes the first-launch help off the queue so the unlock dialog is the next activity
		// started.
		shadowOf(play).getNextStartedActivity();
		assertTrue(play.getActionBar().isShowing());
		fromBar(play, "Unlock");
		assertEquals(UnlockDialog.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void appUninstalledWhileOpenLeavesTheGridAndAnUpdatedOneStays() {
		SandboxActivity play = openPlayScreen(rule).get();
		Robolectric.setupService(MibetroService.class);
		// Both changes run with MibetroService set up: bingo is removed and re-added as an update,
		// while counting bears is uninstalled for good.
		PackagesTest.update("net.trip.bingo");
		PackagesTest.uninstall("org.learn.countingbears");
		ServerRule.waitFor(() -> {
			List<String> shown = new ArrayList<>();
			for (int i = 0; i < grid(play).getChildCount(); i++) {
				shown.add(((TextView) grid(play).getChildAt(i).findViewById(R.id.label)).getText().toString());
			}
			// The poll compares the labels of the grid's child views in order until the grid has
			// been rebuilt without counting bears and still holds bingo.
			return shown.equals(Arrays.asList("Mibetro ???", "Finger Paint", "Road Trip Bingo"));
		});
	}

	@Test
	public void aTapStartsTheAppUnderTheGuardsAndTheSoundBoardOpensInside() {
		SandboxActivity play = openPlayScreen(rule).get();
		shadowOf(play).getNextStartedActivity();
		tap(play, "org.learn.countingbears");
		assertEquals("org.learn.countingbears", shadowOf(play).getNextStartedActivity().getComponent().getPackageName());
		// The AppGuard alarm carries the launched package and the allowed set: the room apps, the
		// sound board's class name and this app's own package.
		Intent guard = shadowOf(alarms(AppGuard.class).get(0).operation).getSavedIntent();
		assertEquals("org.learn.countingbears", guard.getStringExtra("base_activity_package"));
		assertEquals(new HashSet<>(Arrays.asList("org.learn.countingbears", "com.kidsapps.fingerpaint", "net.trip.bingo",
				SoundBoardSandbox.class.getName(), "com.mibetro.sandbox")), new HashSet<>(guard.getStringArrayListExtra("allowed_apps")));
		assertEquals("org.learn.countingbears", shadowOf(alarms(AppMetricsCollector.class).get(0).operation).getSavedIntent().getStringExtra("app_id"));
		// A launch from the play screen schedules no LaunchPadGuard alarm, and it counts one step
		// of sound-board progress.
		assertTrue(alarms(LaunchPadGuard.class).isEmpty());
		assertEquals(1, SoundBoardSandbox.getProgress(play));

		// the sound board opens inside the app, without the guards and without counting
		cancel(AppGuard.class);
		tap(play, SoundBoardSandbox.class.getName());
		assertEquals(SoundBoardSandbox.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		assertTrue(alarms(AppGuard.class).isEmpty());
		// Progress stays at 1, so opening the sound board was not counted.
		assertEquals(1, SoundBoardSandbox.getProgress(play));
		// Clears the static external-launch flag so that it does not reach later tests.
		SandboxActivity.clearExternalLaunch();
	}

	/** Draws the cells on the dialog's pattern view with one finger. */
	static void draw(UnlockDialog dialog, int[]... cells) {
		LockPatternView view = dialog.findViewById(R.id.lock_view);
		// The view is laid out at 300 by 300. With no padding each cell is 100 px square, so cell
		// {2, 1}, which is row 2 and column 1, is touched at x=150 and y=250.
		view.layout(0, 0, 300, 300);
		float w = (300 - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
		float h = (300 - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
		for (int i = 0; i < cells.length; i++) {
			float x = view.getPaddingLeft() + (cells[i][1] + 0.5f) * w;
			float y = view.getPaddingTop() + (cells[i][0] + 0.5f) * h;
			// The first cell gets ACTION_DOWN and the rest get ACTION_MOVE, with event time i. An
			// ACTION_UP at the last point ends the stroke.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, x, y, 0));
			if (i == cells.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	/**
	 * Each cell is a {row, column} pair. RIGHT runs down the left column and then one step right;
	 * WRONG runs along the top row.
	 */
	static final int[][] RIGHT = {{0, 0}, {1, 0}, {2, 0}, {2, 1}};
	static final int[][] WRONG = {{0, 0}, {0, 1}, {0, 2}};

	@Test
	public void theRightPatternOpensTheControlRoomAndForgotPatternComesAfterThreeWrongOnes() {
		SandboxActivity play = openPlayScreen(rule).get();
		shadowOf(play).getNextStartedActivity();
		// Each of the three wrong tries ends with the dialog finishing. Its result goes back to
		// the play screen, which counts the failures.
		for (int i = 0; i < 3; i++) {
			shadowOf(play).clickMenuItem(R.id.unlock_sandbox);
			Intent unlock = shadowOf(play).getNextStartedActivity();
			assertEquals(ServerRule.PATTERN, unlock.getStringExtra("lock_info"));
			// None of the first three unlock intents asks for the forgot-pattern button.
			assertFalse(unlock.hasExtra("show_forgotbutton"));
			UnlockDialog dialog = Robolectric.buildActivity(UnlockDialog.class, unlock).setup().get();
			draw(dialog, WRONG);
			assertTrue(dialog.isFinishing());
			shadowOf(play).receiveResult(unlock, shadowOf(dialog).getResultCode(), null);
		}
		// after three wrong patterns the parent may prove the family's email instead
		shadowOf(play).clickMenuItem(R.id.unlock_sandbox);
		Intent unlock = shadowOf(play).getNextStartedActivity();
		UnlockDialog dialog = Robolectric.buildActivity(UnlockDialog.class, unlock).setup().get();
		dialog.findViewById(R.id.forgot_pattern_button).performClick();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(alert).getView()).setText(play.prefs.getString(play.getString(R.string.family_primary_email), null).toUpperCase());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

		// the right pattern goes through Main to the control room
		dialog = Robolectric.buildActivity(UnlockDialog.class, unlock).setup().get();
		draw(dialog, RIGHT);
		shadowOf(play).receiveResult(unlock, shadowOf(dialog).getResultCode(), null);
		assertTrue(play.isFinishing());
		Intent toMain = shadowOf(play).getNextStartedActivity();
		// The play screen finishes and sends start_management to Main, which in turn starts
		// SandboxManagement.
		assertTrue(toMain.getBooleanExtra("start_management", false));
		Main main = Robolectric.buildActivity(Main.class, toMain).setup().get();
		ServerRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(SandboxManagement.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
