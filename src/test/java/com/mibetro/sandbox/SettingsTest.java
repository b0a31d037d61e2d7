/*
 * Robolectric tests of the parent settings screen, reached as a parent would reach it. ServerRule
 * sets up the family, the ControlRoomTest helpers start the main screen and open the control room,
 * and the intent from the control room's settings button builds Preferences. Helpers tap list
 * entries by matching each adapter item to the preference for a key, confirm dialogs with their
 * positive button, and draw patterns with synthetic touch events. Results are checked in the
 * MIBETRO_PREFS shared preferences, the resource caches and the activity results.
 */
package com.mibetro.sandbox;

import static com.mibetro.sandbox.ControlRoomTest.click;
import static com.mibetro.sandbox.ControlRoomTest.openControlRoom;
import static com.mibetro.sandbox.ControlRoomTest.startMain;
import static com.mibetro.sandbox.ControlRoomTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.mibetro.sandbox.cache.CellJsonCodec;
import com.mibetro.sandbox.cache.ResourceCache;
import com.mibetro.sandbox.dialog.UnlockDialog;
import com.mibetro.sandbox.view.LockPatternView;
import com.mibetro.sandbox.view.PatternCell;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The parent settings (Preferences), opened from the control room. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * Differs from ServerRule.PATTERN, so a successful unlock with it shows the saved pattern
	 * really changed: down the right column, then right to left along the bottom row.
	 */
	private static final List<PatternCell> NEW_PATTERN = Arrays.asList(PatternCell.of(0, 2), PatternCell.of(1, 2),
			PatternCell.of(2, 2), PatternCell.of(2, 1), PatternCell.of(2, 0));

	private static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE; the file is read directly, so the asserts see what was
		// committed to it.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MIBETRO_PREFS", 0);
	}

	/** The settings screen as the app starts it (request -1 from the control room's button). */
	private Preferences openSettings() {
		// Robolectric records the intent the settings button starts without starting it, so a
		// fresh Preferences activity is built and set up from that intent.
		SandboxManagement room = openControlRoom(startMain(rule).get());
		ShadowActivity.IntentForResult opened = click(room, R.id.menu_prefs);
		return Robolectric.buildActivity(Preferences.class, opened.intent).setup().get();
	}

	/** Taps a setting in the screen's list. */
	private static void tap(Preferences settings, String key) {
		// Items are matched by identity with the preference object for the key, so the position
		// found is the one the list actually shows.
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
				list.performItemClick(null, i, i);
				// Idling runs whatever the click posted, such as a dialog or a preference write,
				// before the caller looks.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A missing key fails the test instead of silently tapping nothing.
		throw new AssertionError("no setting " + key);
	}

	/** Taps a setting that asks first, and answers OK. */
	private static void tapAndConfirm(Preferences settings, String key) {
		tap(settings, key);
		// Uses the most recently shown dialog, so this only works when the tapped setting opens a
		// confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the cells on the pattern view with one finger. */
	static void draw(LockPatternView view, List<PatternCell> cells) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.size(); i++) {
			// The view is treated as a 3 by 3 grid, with a cell's centre at (2 × index + 1) / 6 of
			// the size; for example, column 2 of a 480 px wide view gives 480 × 5 / 6 = 400.
			float x = view.getWidth() * (cells.get(i).getColumn() * 2 + 1) / 6f;
			float y = view.getHeight() * (cells.get(i).getRow() * 2 + 1) / 6f;
			// One gesture: the first cell starts it with DOWN, later cells extend it with MOVE,
			// and all events share the same down time.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
			if (i == cells.size() - 1) {
				// UP is sent at the last cell's point, ending the gesture there.
				view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		// Idling runs anything the view posted in response to the gesture before the caller checks
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void everySettingIsShownAndStoredWhereTheAppReadsIt() {
		Preferences settings = openSettings();
		// List settings open a choice dialog; clicking item 0 of its list picks the first entry,
		// stored as "0".
		tap(settings, "launch_manager_key");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		tap(settings, "sandbox_block_mode_key");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// Each tap flips a stored boolean, so the asserts below also show the starting values:
		// block_socialgaming and block_inapp_purchasing end false, the others true.
		for (String key : new String[] { "block_phonecalls", "block_socialgaming", "block_inapp_purchasing",
				"restart_on_reboot_key", "acquire_wake_lock" }) {
			tap(settings, key);
		}
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences prefs = prefs();
		assertEquals("0", prefs.getString("launch_manager_key", null));
		assertEquals("1", prefs.getString("sandbox_block_mode_key", null));
		assertTrue(prefs.getBoolean("block_phonecalls", false));
		assertFalse(prefs.getBoolean("block_socialgaming", true));
		assertFalse(prefs.getBoolean("block_inapp_purchasing", true));
		assertTrue(prefs.getBoolean("restart_on_reboot_key", false));
		assertTrue(prefs.getBoolean("acquire_wake_lock", false));
	}

	@Test
	public void clearCacheAndClearDiscoverCacheEmptyTheirCaches() {
		Preferences settings = openSettings();
		Uri image = Uri.parse("http://localhost:8765/images/finger-paint.png");
		// The app's own cache store and a second cache named discover both fetch the same image
		// from the local server; waitFor pumps the looper until both report it cached.
		ResourceCache cache = ((Mibetro) settings.getApplication()).getCacheStore();
		ResourceCache discover = new ResourceCache("discover");
		cache.download(image);
		discover.download(image);
		ServerRule.waitFor(() -> cache.isCached(image) && discover.isCached(image));

		// Each confirmation clears only its own cache: after clear_cache the discover copy is
		// still present.
		tapAndConfirm(settings, "clear_cache");
		assertFalse(cache.isCached(image));
		assertTrue(discover.isCached(image));
		tapAndConfirm(settings, "clear_discover_cache");
		assertFalse(discover.isCached(image));
	}

	@Test
	public void patternDrawnToResetTheLockIsNotWrittenToTheLog() {
		Preferences settings = openSettings();
		tapAndConfirm(settings, "reset_lock_pattern");
		// started(settings) yields the intent the settings screen started after the confirmation,
		// from which the lock reset activity is built.
		ResetLockPattern reset = Robolectric.buildActivity(ResetLockPattern.class, started(settings).intent).setup().get();
		reset.rightButton.performClick();
		// The output captured while drawing must not contain "Row: ", so no cell of the drawn
		// pattern appears in it.
		assertFalse(FirstRunTest.printed(() -> draw(reset.lockView, NEW_PATTERN)).contains("Row: "));
	}

	@Test
	public void anImageTheServerHasNotIsNotCached() {
		// No settings screen is opened here; the cache is taken straight from the application.
		ResourceCache cache = ((Mibetro) RuntimeEnvironment.getApplication()).getCacheStore();
		Uri missing = Uri.parse("http://localhost:8765/missing/finger-paint.png");
		AtomicBoolean done = new AtomicBoolean();
		// The observer is called when the download ends even though it failed, which is what lets
		// the test wait for a failure rather than for a cached file.
		cache.addObserver((observable, uri) -> done.set(true));
		cache.download(missing);
		ServerRule.waitFor(done::get);
		assertFalse(cache.isCached(missing));
	}

	@Test
	public void resetPatternSavesTheNewPatternWhichThenUnlocks() {
		Preferences settings = openSettings();
		tapAndConfirm(settings, "reset_lock_pattern");
		ShadowActivity.IntentForResult opened = started(settings);
		// Request code 0 is the code the settings screen uses when it starts the reset.
		assertEquals(0, opened.requestCode);
		ResetLockPattern reset = Robolectric.buildActivity(ResetLockPattern.class, opened.intent).setup().get();

		reset.rightButton.performClick(); // "reset": draw a new one
		draw(reset.lockView, NEW_PATTERN);
		reset.rightButton.performClick(); // next: confirm it
		draw(reset.lockView, NEW_PATTERN);
		// Two matching draws finish the reset activity; its result is then passed to settings by
		// hand, because Robolectric does not route results between separately built activities,
		// and settings stores the new pattern.
		assertTrue(reset.isFinishing());
		shadowOf(settings).receiveResult(opened.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
		assertEquals(CellJsonCodec.toJson(NEW_PATTERN), prefs().getString("lock_info_key", null));

		// the play screen's unlock hands the saved pattern to UnlockDialog
		Intent unlock = new Intent(settings, UnlockDialog.class).putExtra("lock_info", prefs().getString("lock_info_key", null));
		// UnlockDialog receives the stored JSON, so RESULT_OK after drawing NEW_PATTERN shows the
		// stored value matches the drawn pattern.
		UnlockDialog dialog = Robolectric.buildActivity(UnlockDialog.class, unlock).setup().get();
		draw((LockPatternView) dialog.findViewById(R.id.lock_view), NEW_PATTERN);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
	}
}
