/*
 * Drives package broadcasts through Robolectric against the family server that ServerRule runs,
 * and checks what they change: Mibetro's in-memory app map, the state and info AppStore keeps, the
 * server's posted list and the log. The static helpers broadcast, update and uninstall only queue
 * broadcasts and idle the main looper, and PlayScreenTest reuses them. Work that runs off the main
 * thread is polled with ServerRule.waitFor. The main looper is then idled again so anything posted
 * back runs before the assertions read the stores.
 */
package com.mibetro.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.mibetro.sandbox.cache.AppStore;
import com.mibetro.sandbox.data.AppStatus;
import com.mibetro.sandbox.receiver.UpdateReceiver;
import com.mibetro.server.FamilyServer;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 9, jobs 1 and 3: package installs and removals reach the app map, the room and the log. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {

	/**
	 * The rule gives each test rule.server, whose families map the tests read to see what a family
	 * has posted and allowed.
	 */
	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * The data URI has the form "package:" plus the package name. Nothing is idled here, so the
	 * caller decides when the receivers run.
	 */
	static void broadcast(String action, String pkg) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
	}

	/** An app update as Android sends it: removed while being replaced, then added. */
	static void update(String pkg) {
		// EXTRA_REPLACING marks the removal as half of an update so receivers can tell it from an
		// uninstall. Both broadcasts are queued before any receiver runs.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg))
				.putExtra(Intent.EXTRA_REPLACING, true));
		broadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
		// Advancing the looper two seconds lets the delayed load that follows an added package
		// run, as the first test below relies on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void uninstall(String pkg) {
		// The launcher activity and then the package are dropped from the shadow package manager
		// before the broadcast, so the receivers see the app as gone.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(new ComponentName(pkg, pkg + ".MainActivity"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(pkg);
		broadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
		// Idling without advancing the clock is enough for a removal, which the first test shows
		// is handled without the add's delay.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void installedAppIsPostedAndJoinsTheRoomRemovedAppLeaves() throws Exception {
		rule.setUpFamily("0");
		Mibetro app = (Mibetro) RuntimeEnvironment.getApplication();
		FamilyServer.Family family = rule.server.families.get(app.getFamilyId());
		String pkg = "com.kidsapps.animalsounds";
		// With the package already in the server's room, the app's stored state must come back
		// ACTIVE below.
		family.room.add(pkg); // the parent already allowed it
		ServerRule.install(pkg, "Animal Sounds");
		broadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
		// Mibetro loads a new package after a delay
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// the service posts it off the main thread, and tells the app when it is done
		ServerRule.waitFor(() -> app.appInfoByPackage.containsKey(pkg)
				&& shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.mibetro.sandbox.SANDBOX_UPDATED".equals(i.getAction())));
		ShadowLooper.idleMainLooper();
		assertTrue(family.posted.contains(pkg));
		// AppStore keeps the state under the "family_room" key.
		assertEquals(AppStatus.ACTIVE, AppStore.getAppState(app, "family_room", pkg));
		assertEquals("Animal Sounds", AppStore.getAppInfo(app, pkg).label);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.mibetro.sandbox.SANDBOX_UPDATED".equals(i.getAction())));

		// Only the package is removed here, not its activity. The removal must still clear the map
		// entry, reset the state to UNDEFINED and delete the stored info.
		shadowOf(app.getPackageManager()).removePackage(pkg);
		broadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
		ShadowLooper.idleMainLooper();
		assertTrue(!app.appInfoByPackage.containsKey(pkg));
		assertEquals(AppStatus.UNDEFINED, AppStore.getAppState(app, "family_room", pkg));
		assertNull(AppStore.getAppInfo(app, pkg));
	}

	@Test
	public void anInstallIsPostedWhileTheMainThreadGoesOn() {
		rule.setUpFamily("0");
		Mibetro app = (Mibetro) RuntimeEnvironment.getApplication();
		ServerRule.install("com.kidsapps.animalsounds", "Animal Sounds");
		// the server answers only after the main thread has run the broadcast
		synchronized (rule.server) {
			broadcast(Intent.ACTION_PACKAGE_ADDED, "com.kidsapps.animalsounds");
			ShadowLooper.idleMainLooper();
		}
		// APP_UPDATED is the broadcast that marks the finished post once the lock is released.
		ServerRule.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.mibetro.sandbox.APP_UPDATED".equals(i.getAction())));
	}

	@Test
	public void anUpdateForAnAppWhoseInfoIsGoneAddsNothing() {
		// No family is set up and nothing is installed, so the package sent below has no stored
		// info.
		Mibetro app = (Mibetro) RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.mibetro.sandbox.APP_UPDATED").putExtra("package_name", "com.example.notes"));
		ShadowLooper.idleMainLooper();
		// The handler must add no entry at all, not even one without info.
		assertTrue(!app.appInfoByPackage.containsKey("com.example.notes"));
	}

	@Test
	public void updateReceiverLogsInstallsAndRemovals() {
		// Robolectric drops the data scheme from manifest receivers' filters, so the system's
		// package broadcasts are addressed to UpdateReceiver here
		Context app = RuntimeEnvironment.getApplication();
		// setClass makes each intent explicit, so it reaches the manifest receiver even though its
		// filter lost the scheme.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.learn.puzzlefarm")).setClass(app, UpdateReceiver.class));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.learn.puzzlefarm")).setClass(app, UpdateReceiver.class));
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowLog.getLogsForTag("UpdateReceiver").stream().anyMatch(l -> l.msg.equals("APP ADDED: org.learn.puzzlefarm")));
		assertTrue(ShadowLog.getLogsForTag("UpdateReceiver").stream().anyMatch(l -> l.msg.equals("APP REMOVED: org.learn.puzzlefarm")));
		// Only the end of the tracker's log line is matched, so whatever it writes before "event"
		// may vary.
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream()
				.anyMatch(l -> l.msg.endsWith("event Metrics / Device Apps: InstalledVsRemoved / org.learn.puzzlefarm / -1")));
	}
}
