/*
 * A JUnit rule that starts a FamilyServer on its default port with the stub catalogue before each
 * test and stops it after. Its static helpers are shared by the tests. setUpFamily writes the
 * family's preferences and runs AccountSetupTask so the app holds a family from the server.
 * install registers launcher apps with Robolectric's package manager. waitFor pumps the main
 * looper while background work finishes.
 */
package com.mibetro.sandbox;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.mibetro.sandbox.cache.CellJsonCodec;
import com.mibetro.sandbox.view.PatternCell;
import com.mibetro.server.FamilyServer;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: a fresh replacement family server on this machine for each test, and the steps that
 * bring the app to a set-up family through its own code.
 */
public class ServerRule extends ExternalResource {

	/** The saved test pattern: an L down the left column and along the bottom row. */
	public static final String PATTERN = CellJsonCodec.toJson(Arrays.asList(PatternCell.of(0, 0),
			PatternCell.of(1, 0), PatternCell.of(2, 0), PatternCell.of(2, 1)));

	/**
	 * Public so tests can read what the server received, or swap in a new instance after stopping
	 * one; after() stops whichever instance is held here when the test ends.
	 */
	public FamilyServer server;

	@Override
	protected void before() throws Exception {
		// The catalogue path is relative, so it resolves against the working directory the tests
		// run in.
		server = new FamilyServer(FamilyServer.DEFAULT_PORT, Paths.get("stubs/server/catalog.json"));
		server.start();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Runs the main looper until the condition holds; background work posts its results there. */
	public static void waitFor(BooleanSupplier condition) {
		// The 15 second deadline is on wall-clock time, not on the looper's clock, so a condition
		// that never holds fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// the main looper's clock moves with the wait, so delayed posts (the app's 15 ms status tasks) run too
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			// Each pass checks the condition, idles 20 ms of looper time, then sleeps 20 ms of
			// real time so background threads can progress; an interrupt fails the test.
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Installs a launcher app on the device. */
	public static void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		// Registering the package alone gives it no launcher entry, so an activity named
		// MainActivity under the package is added with a MAIN/LAUNCHER filter, making launcher
		// queries find it.
		ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/**
	 * A family set up through the app's own login (AccountSetupTask against the server), with the
	 * tutorial done, the test pattern saved and the given launch mode ("0" play, "1" control room).
	 * Three catalogue apps and one unknown app are installed; the server puts the reviewed ones in
	 * the room.
	 */
	public void setUpFamily(String launchMode) {
		install("com.kidsapps.fingerpaint", "Finger Paint");
		install("org.learn.countingbears", "Counting Bears");
		install("net.trip.bingo", "Road Trip Bingo");
		install("com.example.notes", "Notes");
		// commit() stores these values synchronously, so they are all in place before
		// AccountSetupTask runs on the next statement.
		Mibetro app = (Mibetro) RuntimeEnvironment.getApplication();
		app.prefsEditor.putString(app.getString(R.string.account_selection_key), "{\"google_emails\":[\"parent@example.com\"]}")
				.putBoolean(app.getString(R.string.tutorial_completed), true)
				.putBoolean(app.getString(R.string.lock_set_key), true)
				.putString(app.getString(R.string.lock_info_key), PATTERN)
				.putString(app.getString(R.string.lock_type_key), app.getString(R.string.lock_type_pattern))
				.putString(app.getString(R.string.launch_manager_key), launchMode).commit();
		// run() is called on this thread rather than started on another; anything posted to the
		// main-looper handler only runs when the next line idles the looper.
		new AccountSetupTask(app, new Handler(Looper.getMainLooper())).run();
		ShadowLooper.idleMainLooper();
	}
}
