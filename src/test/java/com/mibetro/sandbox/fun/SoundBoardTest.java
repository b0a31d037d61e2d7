/*
 * Robolectric tests of the sound board game, SoundBoardSandbox. They cover how launches of other
 * apps from the play screen fill its progress and unlock it, the one-time reveal, the board's
 * sound modes, and the guard that relaunches the play screen when another task takes the front.
 * Its static helpers are shared with BouncyTest. recordSounds installs media shadows and collects
 * every created player into played, and lastSound reads the newest player. openPlayScreen goes
 * from a set-up family through Main to a loaded SandboxActivity grid, and tap clicks a tile and
 * returns the intent it started. Progress and the unlock are kept in app preferences, which the
 * last test presets directly.
 */
package com.mibetro.sandbox.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.sandbox.ApplicationInfo;
import com.mibetro.sandbox.Main;
import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;
import com.mibetro.sandbox.SandboxActivity;
import com.mibetro.sandbox.ServerRule;
import com.mibetro.sandbox.cache.AppStore;
import com.mibetro.sandbox.data.AppEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The sound board: its pinned tile on the play screen, the unlock, the board, the relaunch guard. */
@RunWith(RobolectricTestRunner.class)
public class SoundBoardTest {
	@Rule
	public ServerRule rule = new ServerRule();

	/** The players the app made, in order. */
	static final List<ShadowMediaPlayer> played = new ArrayList<>();

	@Before
	public void sounds() {
		recordSounds();
	}

	static void recordSounds() {
		played.clear();
		// Every data source plays (the app opens its raws as android.resource://com.mibetro.sandbox/<id>).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
	}

	/** The raw sound of the last player made, which must be playing. */
	static int lastSound() {
		// Throws if no player has been made yet; the state check fails a sound that was created
		// but never started.
		ShadowMediaPlayer last = played.get(played.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
		return last.getSourceResId();
	}

	static Mibetro app() {
		return (Mibetro) RuntimeEnvironment.getApplication();
	}

	/**
	 * Depth-first search that returns the first GridView in child order, or null when the tree
	 * holds none.
	 */
	static GridView grid(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = grid(((ViewGroup) v).getChildAt(i));
			if (g != null) {
				return g;
			}
		}
		return null;
	}

	/** A set-up family's play screen as Main opens it, with its grid loaded. */
	static ActivityController<SandboxActivity> openPlayScreen(ServerRule rule) {
		rule.setUpFamily("0");
		app().prefsEditor.putBoolean(app().getString(R.string.sandbox_play_firstlaunch_key), true).commit();
		Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Main forwards to the play screen by starting an activity, and that intent, with whatever
		// extras Main put in it, is what builds the SandboxActivity.
		ServerRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ActivityController<SandboxActivity> play = Robolectric.buildActivity(SandboxActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		// Focus is given as a shown window would receive it; the test then waits until the grid
		// holds more than one tile, so positions 0 and 1 both exist.
		play.windowFocusChanged(true);
		ServerRule.waitFor(() -> grid(play.get().getWindow().getDecorView()) != null && grid(play.get().getWindow().getDecorView()).getCount() > 1);
		return play;
	}

	/** Taps a play screen tile and returns the intent it started. */
	static Intent tap(ActivityController<SandboxActivity> play, int position) {
		// Clicked with no view, and with the position passed as the id.
		grid(play.get().getWindow().getDecorView()).performItemClick(null, position, position);
		// Peeking waits without taking the intent and the next call takes it, so each later tap
		// waits for a newly started activity.
		ServerRule.waitFor(() -> shadowOf(play.get()).peekNextStartedActivity() != null);
		return shadowOf(play.get()).getNextStartedActivity();
	}

	static ActivityController<SoundBoardSandbox> open(Intent intent) {
		return Robolectric.buildActivity(SoundBoardSandbox.class, intent).setup();
	}

	static String text(SoundBoardSandbox s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	@Test
	public void pinnedTileShowsProgressThenRevealThenBoard() {
		ActivityController<SandboxActivity> play = openPlayScreen(rule);
		// Position 0 is the pinned sound board tile, whose entry uses the game's class name as its
		// package name.
		assertEquals(SoundBoardSandbox.class.getCanonicalName(), ((AppEntry) grid(play.get().getWindow().getDecorView()).getItemAtPosition(0)).packageName);
		// Four launches of the app at position 1 count toward the unlock; a fifth follows further
		// down.
		for (int i = 0; i < 4; i++) {
			tap(play, 1);
		}
		SoundBoardSandbox status = open(tap(play, 0)).get();
		assertEquals("Kidora ???", text(status, R.id.feature_title));
		// Progress equals the four external launches, and the details screen for the same package
		// shows the same count along with its teaser.
		assertEquals(4, ((ProgressBar) status.findViewById(R.id.feature_progress_bar)).getProgress());
		ApplicationInfo details = Robolectric.buildActivity(ApplicationInfo.class, new Intent(app(), ApplicationInfo.class)
				.putExtra("packagename_key", SoundBoardSandbox.class.getCanonicalName())).setup().get();
		assertEquals(4, ((ProgressBar) details.findViewById(R.id.feature_progress_bar)).getProgress());
		assertEquals(View.VISIBLE, details.findViewById(R.id.present_teaser).getVisibility());
		status.findViewById(R.id.okay_button).performClick();
		assertTrue(status.isFinishing());

		// The fifth launch unlocks the board, so the next open shows the reveal with the real
		// title and the unlocked layout.
		tap(play, 1);
		SoundBoardSandbox reveal = open(tap(play, 0)).get();
		assertEquals("Kidora Sounds", text(reveal, R.id.feature_title));
		assertEquals(View.VISIBLE, reveal.findViewById(R.id.feature_unlocked_layout).getVisibility());
		reveal.findViewById(R.id.okay_button).performClick();
		assertTrue(reveal.isFinishing());

		SoundBoardSandbox board = open(tap(play, 0)).get();
		ServerRule.waitFor(() -> board.gridView != null);
		// The mode icon cycles drums, animals, robots and back to drums, so cell 1 plays drum1,
		// animal1, robot1 and then drum1 again.
		int[] expected = { R.raw.drum1, R.raw.animal1, R.raw.robot1, R.raw.drum1 };
		for (int i = 0; i < expected.length; i++) {
			board.gridView.performItemClick(null, 1, 1);
			assertEquals(expected[i], lastSound());
			board.modeIcon.performClick();
		}
		board.findViewById(R.id.header_logo).performClick();
		assertTrue(board.isFinishing());
		SoundBoardSandbox again = open(tap(play, 0)).get();
		ServerRule.waitFor(() -> again.gridView != null);
		// On a reopened board, cell 0 finishes the activity.
		again.gridView.performItemClick(null, 0, 0);
		assertTrue(again.isFinishing());
	}

	@Test
	public void gameThatLosesTheFrontIsRelaunchedIntoPlayScreen() {
		ActivityController<SandboxActivity> play = openPlayScreen(rule);
		ActivityController<SoundBoardSandbox> game = open(tap(play, 0));
		// With the play screen stopped and another app's activity as the only running task, the
		// game no longer has the front.
		play.pause().stop();
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.baseActivity = other.topActivity = new ComponentName("com.example.notes", "com.example.notes.MainActivity");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));

		// While the game is still resumed the guard leaves it alone; once the game is paused, the
		// guard finishes it and starts the play screen with guard_event_key set.
		fireLaunchPadGuard();
		assertFalse(game.get().isFinishing());
		game.pause();
		// Clears earlier starts so that getNextStartedActivity returns the guard's relaunch.
		shadowOf(app()).clearNextStartedActivities();
		fireLaunchPadGuard();
		assertTrue(game.get().isFinishing());
		Intent relaunch = shadowOf(app()).getNextStartedActivity();
		assertEquals(SandboxActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue(relaunch.getBooleanExtra("guard_event_key", false));
	}

	static void fireLaunchPadGuard() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Only alarms whose intent targets a class ending in LaunchPadGuard are sent; all
			// others stay scheduled and unfired.
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().endsWith("LaunchPadGuard")) {
				try {
					alarm.operation.send();
				} catch (Exception e) {
					// A send that fails or was cancelled fails the test.
					throw new AssertionError(e);
				}
			}
		}
		// Runs whatever the sent intent queued on the main looper before the caller checks the
		// result.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void onlyExternalLaunchesCountAndTheRevealUnwrapsTheInfoPanel() {
		ActivityController<SandboxActivity> play = openPlayScreen(rule);
		for (int i = 0; i < 5; i++) {
			// Opening the board itself five times adds no progress, because only launches of other
			// apps count.
			open(tap(play, 0)).get().finish();
		}
		assertEquals(0, SoundBoardSandbox.getProgress(app()));
		assertFalse(SoundBoardSandbox.isUnlocked(app()));
		// Five taps on another app unlock the board, but it stays wrapped until the board is next
		// opened.
		for (int i = 0; i < 5; i++) {
			tap(play, 1);
		}
		assertTrue(SoundBoardSandbox.isUnlocked(app()));
		assertFalse(SoundBoardSandbox.isUnWrapped(app()));
		open(tap(play, 0));
		assertTrue(SoundBoardSandbox.isUnWrapped(app()));
		ViewGroup panel = new RelativeLayout(app());
		// Fills the given panel, which shows the unlocked layout once the board is unwrapped.
		SoundBoardSandbox.getInfoView(app(), panel);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.feature_unlocked_layout).getVisibility());
	}

	@Test
	public void cellsPastTheSoundListWrapAround() {
		Mibetro app = app();
		// Adds 22 active apps so the board grid has cells past the end of every sound list.
		for (int i = 0; i < 22; i++) {
			AppEntry entry = new AppEntry();
			entry.packageName = "com.example.app" + i;
			entry.label = "App " + (char) ('a' + i);
			entry.icon = new ColorDrawable(0);
			app.appInfoByPackage.put(entry.packageName, entry);
			AppStore.setAppActive(app, "family_room", entry.packageName);
		}
		// Presets five launches and the unlock flag so the board opens unlocked without any taps.
		app.prefsEditor.putInt(app.getString(R.string.featurette_num_app_launches_key), 5)
				.putBoolean("soundbox_feature_unlocked_key", true).commit();
		SoundBoardSandbox board = open(new Intent(app, SoundBoardSandbox.class)).get();
		ServerRule.waitFor(() -> board.gridView != null);
		// drums hold 21, animals 17, robots 20: a cell past the end takes position % (size - 1)
		int[][] cases = { { 21, R.raw.drum1 }, { 20, R.raw.animal4 }, { 22, R.raw.robot3 } };
		for (int[] c : cases) {
			board.gridView.performItemClick(null, c[0], c[0]);
			assertEquals(c[1], lastSound());
			board.modeIcon.performClick();
		}
	}
}
