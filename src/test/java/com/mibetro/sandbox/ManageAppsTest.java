/*
 * Tests the control room's app list dialog, which returns a result naming only the apps whose
 * choice changed. openList reaches the dialog through the control room's button and builds it from
 * the captured request, as the system would; the test then feeds its result back to the control
 * room by hand. Rows are looked up by label among the views currently bound, and the checks cover
 * the server's room, the local store and the grid.
 */
package com.mibetro.sandbox;

import static com.mibetro.sandbox.ControlRoomTest.click;
import static com.mibetro.sandbox.ControlRoomTest.openControlRoom;
import static com.mibetro.sandbox.ControlRoomTest.shown;
import static com.mibetro.sandbox.ControlRoomTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.sandbox.cache.AppStore;
import com.mibetro.sandbox.dialog.ManageAppListDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The control room's "+/- apps" list (ManageAppListDialog) and what its result changes. */
@RunWith(RobolectricTestRunner.class)
public class ManageAppsTest {

	@Rule
	public ServerRule rule = new ServerRule();

	private SandboxManagement room;
	private ShadowActivity.IntentForResult request;

	/** Opens the list from the control room's "+/- apps" button and waits for its rows. */
	private ManageAppListDialog openList() {
		// request keeps the intent the button started for a result, so the dialog and its reply
		// both use it.
		room = openControlRoom(startMain(rule).get());
		request = click(room, R.id.manage_apps_selection);
		ManageAppListDialog list = Robolectric.buildActivity(ManageAppListDialog.class, request.intent).setup().get();
		// Five is the number of apps the list shows from the test server; the rows appear only
		// after loading.
		ServerRule.waitFor(() -> ((ListView) list.findViewById(R.id.application_list)).getChildCount() == 5);
		return list;
	}

	/** The row of an app. */
	private static View row(ManageAppListDialog list, String label) {
		ListView rows = (ListView) list.findViewById(R.id.application_list);
		// getChildCount covers only the rows bound to views, so an app scrolled out of sight
		// throws AssertionError.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i).findViewById(R.id.app_name)).getText().toString().equals(label)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Taps the row of an app, which toggles its checkbox. */
	private static void tap(ManageAppListDialog list, String label) {
		row(list, label).performClick();
	}

	private static boolean checked(ManageAppListDialog list, String label) {
		return ((CheckBox) row(list, label).findViewById(R.id.checkbox_selection)).isChecked();
	}

	private static Intent save(ManageAppListDialog list) {
		list.findViewById(R.id.update_button).performClick();
		// The update button must finish with RESULT_OK; the result intent is what the control room
		// receives.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		return shadowOf(list).getResultIntent();
	}

	@Test
	public void checkedAndUncheckedAppsChangeTheRoomLocallyOnTheServerAndInTheGrid() {
		ManageAppListDialog list = openList();
		assertTrue(checked(list, "Counting Bears"));
		assertFalse(checked(list, "Notes"));

		tap(list, "Counting Bears");
		tap(list, "Notes");
		// Delivers the saved result to the control room as its onActivityResult for the original
		// request.
		shadowOf(room).receiveResult(request.intent, Activity.RESULT_OK, save(list));

		// The test server's app set for family "1", which the control room's update changes.
		Set<String> serverRoom = rule.server.families.get("1").room;
		ServerRule.waitFor(() -> serverRoom.contains("com.example.notes") && !serverRoom.contains("org.learn.countingbears"));
		ServerRule.waitFor(() -> shown(room).equals(Arrays.asList("Kidora ???", "Finger Paint", "Notes", "Road Trip Bingo")));
		// Also checks the local store, so the change reaches the server and the device alike.
		Set<?> active = AppStore.getActiveApps(room, "family_room");
		assertTrue(active.contains("com.example.notes"));
		assertFalse(active.contains("org.learn.countingbears"));
	}

	@Test
	public void onlyRealChangesAreReturnedAndCancelReturnsNone() {
		ManageAppListDialog list = openList();
		// Taps in pairs cancel out, so only the single Road Trip Bingo tap is reported, as a
		// block.
		tap(list, "Notes");           // checked, then unchecked again
		tap(list, "Notes");
		tap(list, "Finger Paint");    // unchecked, then checked again
		tap(list, "Finger Paint");
		tap(list, "Road Trip Bingo"); // unchecked
		Intent result = save(list);
		assertEquals(Collections.emptyList(), result.getStringArrayListExtra("allowed_apps"));
		assertEquals(Arrays.asList("net.trip.bingo"), result.getStringArrayListExtra("blocked_apps"));

		ManageAppListDialog again = Robolectric.buildActivity(ManageAppListDialog.class, request.intent).setup().get();
		again.findViewById(R.id.cancel_button).performClick();
		// Forwards whatever cancel set; the earlier save was never delivered, so the server still
		// has bingo and the grid still shows 4 apps.
		shadowOf(room).receiveResult(request.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		ServerRule.waitFor(() -> !room.loading);
		assertEquals(4, shown(room).size());
		assertTrue(rule.server.families.get("1").room.contains("net.trip.bingo"));
	}

	@Test
	public void scrollingTheListChangesNoChoice() {
		room = openControlRoom(startMain(rule).get());
		request = click(room, R.id.manage_apps_selection);
		// a short screen: two rows show, and scrolling binds rows to other apps
		RuntimeEnvironment.setQualifiers("h200dp");
		ManageAppListDialog list = Robolectric.buildActivity(ManageAppListDialog.class, request.intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.application_list);
		ServerRule.waitFor(() -> rows.getChildCount() == 2);
		scroll(rows, 1);
		tap(list, "Road Trip Bingo"); // unchecked,
		scroll(rows, -1);
		// Scrolling away and back rebinds a row to bingo; the second tap must start from the kept
		// choice, or bingo would come back as blocked.
		scroll(rows, 1);
		tap(list, "Road Trip Bingo"); // then checked again
		Intent result = save(list);
		assertEquals(Collections.emptyList(), result.getStringArrayListExtra("allowed_apps"));
		assertEquals(Collections.emptyList(), result.getStringArrayListExtra("blocked_apps"));
	}

	/** Drags the list to its end (1) or its top (-1) a little at a time, as a finger does. */
	private static void scroll(ListView rows, int way) {
		// Twelve steps of 30 px move the list 360 px, enough to reach its end or top.
		for (int i = 0; i < 12; i++) {
			rows.scrollListBy(way * 30);
		}
	}
}
