/*
 * Robolectric tests of sharing from the control room: the share screen, the picker for
 * text-sharing clients, the e-mail chooser, the launch-count reminder, and feed posts through the
 * local server. share() walks from the control room, via the DiscoveryTest helpers, to the share
 * screen and waits until the family's sandbox address has arrived. The tests then press buttons
 * and inspect started intents, toasts and what the server recorded in its posts list. Activity
 * results are passed back by hand with receiveResult.
 */
package com.mibetro.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.dialog.AppSelectionDialog;
import com.mibetro.sandbox.dialog.ShareReminderDialog;
import com.mibetro.sandbox.dialog.ShareSandboxDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	/**
	 * The address the server gives for the family's shared sandbox; both the preview and the
	 * e-mail text must carry it.
	 */
	private static final String SANDBOX_URL = "http://localhost:8765/share/1/";

	@Rule
	public ServerRule rule = new ServerRule();

	/** A launcher app that also takes shared text, as Twitter clients do. */
	private static void installTwitterClient(String pkg, String label) throws Exception {
		// ServerRule.install gives the package a launcher activity; a second activity with a SEND
		// filter for plain text is added so sharing queries find it.
		ServerRule.install(pkg, label);
		ComponentName tweet = new ComponentName(pkg, pkg + ".Tweet");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(tweet);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(tweet, filter);
	}

	/** The share screen from the control room's share button, once the family's sandbox address has come. */
	private ShareSandboxDialog share() {
		SandboxManagement room = DiscoveryTest.controlRoom(rule);
		room.findViewById(R.id.menu_share).performClick();
		ShareSandboxDialog share = DiscoveryTest.next(room, ShareSandboxDialog.class).get();
		// the preview opens the shared sandbox page once its address has come
		View preview = share.findViewById(R.id.share_preview);
		// Each pass clicks the preview again, since a click before the address has arrived starts
		// nothing; the first click that starts an activity ends the wait.
		ServerRule.waitFor(() -> {
			preview.performClick();
			return shadowOf(share).peekNextStartedActivity() != null;
		});
		// getNextStartedActivity consumes the preview's intent, so later checks on the share
		// screen only see intents the tests cause.
		assertEquals(SANDBOX_URL, shadowOf(share).getNextStartedActivity().getDataString());
		return share;
	}

	private static String sharedText(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A chooser wraps the real send intent in EXTRA_INTENT, so the text is read from that
		// inner intent.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void shareScreenSendsTheAppLinkByTheChosenTwitterClientAndTheSandboxByEmail() throws Exception {
		installTwitterClient("com.twitter.android", "Twitter");
		installTwitterClient("com.seesmic", "Seesmic");
		ShareSandboxDialog share = share();

		share.findViewById(R.id.twitter_share_mibetro_button).performClick();
		AppSelectionDialog picker = DiscoveryTest.next(share, AppSelectionDialog.class).get();
		ListView clients = picker.findViewById(R.id.application_list);
		// Only the two clients with the SEND filter are listed, not the four plain launcher apps
		// from the family setup.
		assertEquals(2, clients.getCount());
		// The package is read before the click so the started intent can be checked against it
		// whatever order the list uses.
		String chosen = ((AppEntry) clients.getItemAtPosition(1)).packageName;
		clients.performItemClick(null, 1, 1);
		// The picker's result is handed back to the share screen by hand, and the share screen
		// then starts the chosen client with text carrying the app's store link.
		shadowOf(share).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Intent tweet = shadowOf(share).getNextStartedActivity();
		assertEquals(chosen, tweet.getComponent().getPackageName());
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.mibetro.sandbox"));

		// After next_button, the e-mail button starts a chooser whose text ends with the sandbox
		// address, and the share screen finishes.
		share.findViewById(R.id.next_button).performClick();
		share.findViewById(R.id.email_share_apps_button).performClick();
		assertTrue(sharedText(shadowOf(share).getNextStartedActivity()).endsWith(SANDBOX_URL));
		assertTrue(share.isFinishing());
	}

	@Test
	public void shareReminderOpensAtTheFifteenthControlRoomStart() {
		Mibetro app = (Mibetro) RuntimeEnvironment.getApplication();
		String count = app.getString(R.string.current_launch_count_key);
		// Starting from 13 stored starts, the first control room start makes 14 and opens nothing,
		// and the second makes 15 and opens the reminder.
		app.prefsEditor.putInt(count, 13).commit();
		SandboxManagement room = DiscoveryTest.controlRoom(rule);
		assertNull(shadowOf(room).getNextStartedActivity());

		// A second start of the control room, built from the first one's intent as a relaunch
		// would be.
		SandboxManagement again = Robolectric.buildActivity(SandboxManagement.class, room.getIntent()).setup().get();
		assertEquals(15, app.prefs.getInt(count, 0));
		ShareReminderDialog reminder = DiscoveryTest.next(again, ShareReminderDialog.class).get();
		reminder.findViewById(R.id.share_sandbox_email).performClick();
		assertTrue(sharedText(shadowOf(reminder).getNextStartedActivity()).contains("details?id="));
	}

	@Test
	public void facebookPostSignsInAndPostsTheSandboxToTheFeed() throws Exception {
		ShareSandboxDialog share = share();
		share.findViewById(R.id.facebook_share_apps_button).performClick();
		// the stand-in signs in at once and the post dialog opens
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The post completes off the main thread; waitFor pumps the looper until its toast has
		// been shown.
		ServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Posted!", ShadowToast.getTextOfLatestToast());
		// The server keeps each feed post as JSON; the first must carry the sandbox link, the
		// sandbox name and the token that sign-in produced.
		JSONObject post = rule.server.posts.get(0);
		assertEquals(SANDBOX_URL, post.getString("link"));
		assertEquals("My Family Sandbox", post.getString("name"));
		assertTrue(post.getString("access_token").startsWith("stand-in-"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void facebookPostThatFailsIsReportedAsAnError() {
		ShareSandboxDialog share = share();
		share.findViewById(R.id.facebook_share_apps_button).performClick();
		// The server is stopped before the dialog's OK is pressed, so the post fails and the app
		// reports it with an error toast.
		rule.server.stop();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Error posting to Facebook", ShadowToast.getTextOfLatestToast());
	}
}
