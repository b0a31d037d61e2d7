/*
 * Feeds push intents to the C2DMReceiver service the way the system would and follows them
 * through. A registration ends up in the app's preferences and on the family server. A pushed app
 * goes through download, notification, installer and package-added broadcast. The tests also cover
 * a failed download and an incomplete push. deliver resolves the service from the manifest before
 * running it, and push builds a RECEIVE intent from name/value pairs. updatesReachingTheApp counts
 * update rounds that reach Mibetro's main handler. Server and download work runs on other threads,
 * so the tests poll with ServerRule.waitFor.
 */
package com.mibetro.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;

import com.mibetro.sandbox.cache.ApkDownloader;
import com.mibetro.sandbox.service.C2DMReceiver;
import com.mibetro.sandbox.service.IRemoteServiceCallbackStub;
import com.mibetro.server.FamilyServer;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 9, job 2: push registration and push installs through the C2DM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	static final String PKG = "com.kidsapps.animalsounds";

	@Rule
	public ServerRule rule = new ServerRule();

	final Mibetro app = (Mibetro) RuntimeEnvironment.getApplication();

	/** Starts the app's service that takes the C2DM intent, as the system would. */
	static void deliver(Intent intent) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Resolving against the manifest, limited to this package, proves the intent would be
		// routed to C2DMReceiver. The service is then created and given one start command with
		// start id 1.
		String service = app.getPackageManager().resolveService(intent.setPackage(app.getPackageName()), 0).serviceInfo.name;
		assertEquals(C2DMReceiver.class.getName(), service);
		Robolectric.buildService(C2DMReceiver.class, intent).create().startCommand(0, 1);
	}

	static Intent push(String... extras) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < extras.length; i += 2) {
			push.putExtra(extras[i], extras[i + 1]);
		}
		return push;
	}

	/**
	 * Counts the service updates that reach the app's callback. A second client, called in the same
	 * round as the app's, looks for the app's -1 message at the front of the queue, before the looper
	 * (which a service controller may idle) runs it.
	 */
	AtomicInteger updatesReachingTheApp() throws RemoteException {
		AtomicInteger updates = new AtomicInteger();
		Handler main = new Handler(Looper.getMainLooper());
		app.familyService.registerCallback(new IRemoteServiceCallbackStub() {
			@Override
			public void onUpdated() {
				// postAtFrontOfQueue runs ahead of messages already queued, so the check still
				// sees the app's -1 message waiting. A round counts only if that message is
				// present.
				main.postAtFrontOfQueue(() -> updates.addAndGet(app.mainHandler.hasMessages(-1) ? 1 : 0));
			}
		});
		return updates;
	}

	@Test
	public void registrationIsSentToTheServerAndReachesTheServiceClients() throws Exception {
		ShadowLooper.idleMainLooper(); // the service binds
		AtomicInteger updates = updatesReachingTheApp();
		// Started services are taken off the queue until the registration request. If none is
		// queued, the loop ends in a NullPointerException.
		Intent registration = shadowOf(app).getNextStartedService();
		while (!"com.google.android.c2dm.intent.REGISTRATION".equals(registration.getAction())) {
			registration = shadowOf(app).getNextStartedService();
		}
		deliver(registration);
		// DeviceRegistrar's UPDATE_UI reaches MibetroService, whose callback reaches Mibetro's main handler
		ServerRule.waitFor(() -> updates.get() > 0);
		// The request intent is delivered back as the reply, so its registration_id is the id the
		// app must store and send.
		String id = registration.getStringExtra("registration_id");
		assertEquals(id, app.prefs.getString(app.getString(R.string.push_registration_key), null));
		String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The server files devices by the device's ANDROID_ID, and String.valueOf turns a missing
		// id into "null".
		assertEquals(id, rule.server.devices.get(String.valueOf(androidId)).getString("android_push_id"));
		assertTrue(app.prefs.getBoolean(app.getString(R.string.push_id_registered_key), false));
	}

	@Test
	public void pushedAppIsDownloadedInstalledAndRecorded() throws Exception {
		deliver(push("app_name", "Animal Sounds", "app_info", "Farm animals", "app_package_name", PKG,
				"app_link", "http://localhost:" + FamilyServer.DEFAULT_PORT + "/apk/" + PKG + ".apk"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for exactly one notification whose content intent carries app_filename. That
		// notification is checked to cancel itself when tapped.
		ServerRule.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1
				&& shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().hasExtra("app_filename"));
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// the user taps the notification
		ActivityController<AppInstaller> installer = Robolectric.buildActivity(AppInstaller.class,
				shadowOf(done.contentIntent).getSavedIntent()).setup();
		// The installer starts a VIEW of the downloaded file with the package-archive MIME type,
		// and the file must not be empty.
		Intent view = shadowOf(installer.get()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", view.getType());
		File apk = new File(view.getData().getPath());
		assertTrue(apk.length() > 0);

		// the system installs it
		ServerRule.install(PKG, "Animal Sounds");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
		ShadowLooper.idleMainLooper();
		// After the package-added broadcast, the installed apps are stored as JSON holding this
		// package. The downloaded file is deleted and the installer finishes.
		assertEquals("{\"mibetro_apps\":[\"" + PKG + "\"]}", app.prefs.getString(app.getString(R.string.installed_apps_key), ""));
		assertFalse(apk.exists());
		assertTrue(installer.get().isFinishing());
	}

	@Test
	public void installerWhoseApkIsGoneClosesWithoutACrash() {
		// The installer is pointed at a file name that does not exist under the files directory.
		// The test passes if its whole lifecycle runs without an exception.
		Intent tap = new Intent(app, AppInstaller.class).putExtra("app_filepath", app.getFilesDir().getPath())
				.putExtra("app_filename", "gone").putExtra("app_package_name", PKG);
		Robolectric.buildActivity(AppInstaller.class, tap).setup().pause().stop().destroy();
	}

	@Test
	public void aFailedDownloadLeavesNoNotificationNorFile() throws Exception {
		deliver(push("app_name", "Animal Sounds", "app_info", "Farm animals", "app_package_name", PKG,
				"app_link", "http://localhost:" + FamilyServer.DEFAULT_PORT + "/missing/" + PKG + ".apk"));
		// the downloader logs this on its way out
		ServerRule.waitFor(() -> ShadowLog.getLogsForTag("log_tag").stream().anyMatch(l -> l.msg.equals("Check: ")));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// An empty fileList shows the failed download left no partial file behind.
		assertEquals("[]", Arrays.toString(app.fileList()));
	}

	@Test
	public void incompletePushIsIgnoredAndRegistrationErrorStillUpdatesTheService() throws Exception {
		ShadowLooper.idleMainLooper();
		AtomicInteger updates = updatesReachingTheApp();
		// This push has no app_info extra, so the service must ignore it.
		deliver(push("app_name", "Animal Sounds", "app_package_name", PKG,
				"app_link", "http://localhost:" + FamilyServer.DEFAULT_PORT + "/apk/" + PKG + ".apk"));
		Intent error = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE");
		deliver(error);
		ServerRule.waitFor(() -> updates.get() > 0);
		// the service took the push before the error: it started no download, nor notified one
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof ApkDownloader));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}
