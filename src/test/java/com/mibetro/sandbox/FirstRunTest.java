/*
 * Tests the first run from Main: the account choice, the SetupAccount tutorial and its family
 * login against the rule's server, the lock pattern, the default-home step with HomeGuard and
 * HomePopupService, then later starts, the account authenticator and the lock-pattern rules.
 * Screens are chained the way the system would chain them: open() builds each pending start from
 * the application's start queue, and deliver() hands each finished screen's result back to the
 * screen that started it, so helpers must be called in the order the app starts screens. The
 * choreographer is paused, so layout and posted messages move only when idle() or waitFor()
 * advance the clock. SetupAccount keeps loggedIn and currentStep in static fields, which carry
 * over from test to test.
 */
package com.mibetro.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mibetro.sandbox.authenticator.AuthenticatorActivity;
import com.mibetro.sandbox.authenticator.MibetroAuthenticatorService;
import com.mibetro.sandbox.cache.AppStore;
import com.mibetro.sandbox.cache.CellJsonCodec;
import com.mibetro.sandbox.dialog.SelectAccountDialog;
import com.mibetro.sandbox.view.LockPatternView;
import com.mibetro.sandbox.view.PatternCell;
import com.mibetro.server.FamilyServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** Issue 4: the first run from Main (account, family login, lock pattern, home screen) and the later starts. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	/**
	 * A fresh server per test on the default port. Tests may stop it or replace rule.server with a
	 * new one.
	 */
	@Rule
	public ServerRule rule = new ServerRule();

	/** The test pattern (ServerRule.PATTERN): cells 0, 3, 6, 7. */
	private static final int[] L = {0, 3, 6, 7};

	private Mibetro app;
	private Main main;
	/**
	 * Set by throughAccountChoice (setup also by the tests that open it directly); the step
	 * helpers read it, so they need it set first.
	 */
	private SetupAccount setup;

	@Before
	public void setUp() {
		// The application is the app's own Mibetro class, which exposes the prefs, the editor and
		// the account-loaded state used below.
		app = (Mibetro) RuntimeEnvironment.getApplication();
		SetupAccount.loggedIn = false; // static: kept from an earlier test in this process
		ShadowChoreographer.setPaused(true); // the step dots blink forever: frames only as the clock moves
	}

	private String pref(int key) {
		// Reads the preference whose key is the string resource, and gives null when it was never
		// written.
		return app.prefs.getString(app.getString(key), null);
	}

	private static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** ServerRule.waitFor moving the clock a frame at a time: the paused choreographer lays out (and lets messages past) only then. */
	private static void waitFor(BooleanSupplier condition) {
		// Advances the clock 16 ms at a time, about one frame, and checks the condition after each
		// step.
		ServerRule.waitFor(() -> {
			idle(16);
			return condition.getAsBoolean();
		});
	}

	/** Starts the screen last asked for, as the system would. */
	private static <T extends Activity> T open(Class<T> type) {
		// Consumes the start, so each started screen is opened once. A start of a different class
		// fails the test here and does not open the wrong screen.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void deliver(Activity to, Activity finished) {
		// A result only exists once the screen has finished. Passing the finished screen's own
		// intent lets Robolectric match it to the request code the starter used.
		assertTrue(finished.isFinishing());
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Main as the launcher starts it, through the account choice ("Let's Go") to SetupAccount. */
	private void throughAccountChoice() {
		// Main built from a launcher intent with no family goes to the account choice; its started
		// screen is opened next.
		main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		SelectAccount select = open(SelectAccount.class);
		select.findViewById(R.id.continue_button).performClick();
		// Main gets the choice result and starts SetupAccount, which the next line opens.
		deliver(main, select);
		setup = open(SetupAccount.class);
		// Gives SetupAccount's posted start-up work 200 ms of clock, enough for its first frames.
		idle(200);
	}

	/** Plays the tutorial's page animation to its end, as drawing would (Robolectric's ViewFlipper does not animate). */
	private void turnPage() {
		// Asking for the transformation at 0 and then at the full length starts the in-animation
		// and ends it, so anything that waits for its end runs, as when the page settles on
		// screen.
		Transformation t = new Transformation();
		((ViewFlipper) setup.findViewById(R.id.tutorial_viewflipper)).getInAnimation().getTransformation(0, t);
		((ViewFlipper) setup.findViewById(R.id.tutorial_viewflipper)).getInAnimation().getTransformation(SetupAccount.ANIMATION_LENGTH_MS, t);
	}

	private void next() {
		setup.findViewById(R.id.next_button).performClick();
		// The page must finish turning before the next click, or the step and the displayed page
		// can disagree.
		turnPage();
	}

	private void assertStep(SetupStep step) {
		// The step is static, and each step's ordinal is also the index of its page in the
		// flipper; both are checked, so they must stay in step.
		assertEquals(step, SetupAccount.currentStep);
		assertEquals(step.ordinal(), ((ViewFlipper) setup.findViewById(R.id.tutorial_viewflipper)).getDisplayedChild());
	}

	/** Through the account choice and the family login to the lock-pattern step's screen. */
	private CreateLockPattern toLockStep() {
		throughAccountChoice();
		// The login must be done before stepping on, or it could still be running when the lock
		// step opens.
		waitFor(() -> SetupAccount.loggedIn);
		next();
		next();
		// Three steps: WELCOME to MODE_OVERVIEW to SET_DEFAULT_MODE to SET_LOCK_PATTERN, and the
		// last step starts CreateLockPattern.
		next();
		return open(CreateLockPattern.class);
	}

	/** Draws the cells (row * 3 + column) with one finger. */
	private static void draw(CreateLockPattern lock, int... cells) {
		LockPatternView view = (LockPatternView) lock.findViewById(R.id.lock_view);
		// A 300x300 layout makes each cell 100 pixels square, so the centres below land inside
		// cells.
		view.layout(0, 0, 300, 300);
		long t = SystemClock.uptimeMillis();
		// Sends one more event than there are cells: DOWN on the first, MOVE on each after it, and
		// UP on the last, where Math.min repeats the last cell.
		for (int i = 0; i <= cells.length; i++) {
			int cell = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Cell to centre: cell 7 is column 7 % 3 = 1 and row 7 / 3 = 2, which gives (150,
			// 250).
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, cell % 3 * 100 + 50, cell / 3 * 100 + 50, 0));
		}
	}

	private static String prompt(CreateLockPattern lock) {
		return ((TextView) lock.findViewById(R.id.lock_view_prompt)).getText().toString();
	}

	private static IntentFilter homeFilter() {
		// The same filter serves both the fake home's intent filter and the preferred-activity
		// entry, so the preferred entry matches what the home declares.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		return filter;
	}

	private static ComponentName installHome(String packageName) {
		ComponentName home = new ComponentName(packageName, packageName + ".Home");
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Registers a second activity that answers HOME besides this app's own capture activity.
		shadowOf(pm).addActivityIfNotPresent(home);
		shadowOf(pm).addIntentFilterForActivity(home, homeFilter());
		shadowOf(pm).setShouldShowActivityChooser(true); // as the system: several homes and no default resolve to the chooser ("android")
		return home;
	}

	private static void makeDefaultHome(ComponentName home) {
		// Makes the given activity the preferred answer to HOME, as when the parent picks "always"
		// in the chooser.
		RuntimeEnvironment.getApplication().getPackageManager().addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, null, home);
	}

	/** The running task: Main at its base and the given screen on top. */
	private void onTop(String packageName, String className) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// HomeGuard reads the running task: Main at its base with the given activity on top tells
		// it what the parent is looking at.
		task.baseActivity = new ComponentName(app, Main.class);
		task.topActivity = new ComponentName(packageName, className);
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	/** Fires the HomeGuard poll alarm. */
	private void pollHomeGuard() {
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// Fires the alarm due next, which HomeGuard scheduled for its poll; the 16 ms idle then
		// runs the work the poll posted.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle(16);
	}

	// ---- job 1 ------------------------------------------------------------------------------

	/** A fresh install with two Google accounts, started from the launcher up to the account choice. */
	private SelectAccount launchWithTwoGoogleAccounts() {
		// Two Google accounts make SelectAccount ask the parent to choose one.
		shadowOf(AccountManager.get(app)).addAccount(new Account("mum@example.com", "com.google"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("dad@example.com", "com.google"));
		main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		return open(SelectAccount.class);
	}

	/** Picks the second account in the chooser and hands the choice back to Main. */
	private void pickSecondAccount(SelectAccount select) {
		SelectAccountDialog dialog = open(SelectAccountDialog.class);
		((ListView) dialog.findViewById(R.id.select_account)).setItemChecked(1, true);
		// Confirms the checked row, the second account, and finishes the chooser with it.
		dialog.findViewById(R.id.checkUnlock).performClick();
		deliver(select, dialog);
		// Results go back in start order: the chooser's to SelectAccount, then SelectAccount's to
		// Main.
		deliver(main, select);
	}

	@Test
	public void accountChoiceAmongGoogleAccountsIsKeptForTheLoginAndSetupStarts() {
		SelectAccount select = launchWithTwoGoogleAccounts();
		// One underline span starts at the first character of the terms text.
		assertEquals(1, ((Spanned) ((TextView) select.findViewById(R.id.tos_about_text)).getText()).getSpans(0, 1, UnderlineSpan.class).length);
		select.findViewById(R.id.continue_button).performClick();
		pickSecondAccount(select);

		// Both Google accounts are kept in the selection preference before SetupAccount even
		// opens.
		assertEquals("{\"google_emails\":[\"dad@example.com\",\"mum@example.com\"]}", pref(R.string.account_selection_key));
		setup = open(SetupAccount.class);
		// The login runs in the background; once it loads, the chosen second account is the
		// family's primary email.
		waitFor(app::isAccountLoaded);
		assertEquals("dad@example.com", pref(R.string.family_primary_email));
	}

	@Test
	public void letsGoOpensTheAccountChoiceAgainAfterACancel() {
		SelectAccount select = launchWithTwoGoogleAccounts();
		select.findViewById(R.id.continue_button).performClick();
		SelectAccountDialog dialog = open(SelectAccountDialog.class);
		dialog.findViewById(R.id.cancelUnlock).performClick();
		// A cancelled chooser still finishes with a result, which goes back to SelectAccount so
		// "Let's Go" works again.
		deliver(select, dialog);

		select.findViewById(R.id.continue_button).performClick();
		pickSecondAccount(select);
		assertEquals("{\"google_emails\":[\"dad@example.com\",\"mum@example.com\"]}", pref(R.string.account_selection_key));
	}

	@Test
	public void accountChoiceAndSetupShowTheBar() {
		main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		SelectAccount select = open(SelectAccount.class);
		assertTrue(select.getActionBar().isShowing());
		select.findViewById(R.id.continue_button).performClick();
		deliver(main, select);
		assertTrue(open(SetupAccount.class).getActionBar().isShowing()); // both menus (setup_menu) have no items yet
		waitFor(() -> SetupAccount.loggedIn); // its login must not reach the next test's server
	}

	// ---- job 2 ------------------------------------------------------------------------------

	@Test
	public void setupLogsTheFamilyInWhileItsStepsGoForwardAndBack() {
		ServerRule.install("com.kidsapps.fingerpaint", "Finger Paint");
		ServerRule.install("com.example.notes", "Notes");
		throughAccountChoice();
		assertStep(SetupStep.WELCOME);
		next();
		assertStep(SetupStep.MODE_OVERVIEW);
		setup.findViewById(R.id.back_button).performClick();
		turnPage();
		assertStep(SetupStep.WELCOME);
		next();
		next();
		assertStep(SetupStep.SET_DEFAULT_MODE);
		((RadioButton) setup.findViewById(R.id.default_launch_control_room)).setChecked(true);
		next();
		assertStep(SetupStep.SET_LOCK_PATTERN);
		assertEquals("1", pref(R.string.launch_manager_key));
		open(CreateLockPattern.class);
		// The family login runs while the steps move; every check below needs it finished.
		waitFor(() -> SetupAccount.loggedIn);
		FamilyServer.Family family = rule.server.families.get("1");
		AccountManager am = AccountManager.get(app);
		// The first account of the app's account type is the family that setup added.
		Account account = am.getAccountsByType(app.getString(R.string.mibetro_account_type))[0];
		assertEquals(family.email, account.name);
		assertEquals(family.id, am.getUserData(account, app.getString(R.string.family_id_key)));
		assertEquals(app.getString(R.string.password_token), am.getPassword(account));
		assertTrue(ContentResolver.getSyncAutomatically(account, app.getString(R.string.mibetro_content_authority)));
		assertEquals(family.id, pref(R.string.family_id_key));
		assertEquals(family.email, pref(R.string.family_primary_email));
		// Of the two installed apps, only Finger Paint ends up in the family's room, both on the
		// server and in the local store.
		assertEquals(Collections.singleton("com.kidsapps.fingerpaint"), family.room);
		assertTrue(AppStore.getActiveApps(app, "family_room").contains("com.kidsapps.fingerpaint"));
		assertFalse(AppStore.getActiveApps(app, "family_room").contains("com.example.notes"));
		assertTrue(app.isAccountLoaded());
	}

	// ---- job 3 ------------------------------------------------------------------------------

	@Test
	public void lockPatternIsDrawnConfirmedAndSavedAndBackReturnsAStep() {
		CreateLockPattern lock = toLockStep();
		// Back on the lock screen finishes it; delivering that result makes setup turn back one
		// step.
		lock.findViewById(R.id.back_button).performClick();
		deliver(setup, lock);
		turnPage();
		assertStep(SetupStep.SET_DEFAULT_MODE);
		next();

		lock = open(CreateLockPattern.class);
		// Three cells are under the minimum length, so the prompt asks again.
		draw(lock, 0, 3, 6);
		assertEquals(lock.getString(R.string.lock_view_again_min_length), prompt(lock));
		draw(lock, L);
		assertEquals(lock.getString(R.string.lock_view_pattern_recorded), prompt(lock));
		// The right button accepts the recorded pattern and moves on to confirming it.
		lock.findViewById(R.id.lock_view_button_right).performClick();
		assertEquals(lock.getString(R.string.lock_draw_pattern_again), prompt(lock));
		// A different four-cell pattern is refused, and the screen stays open for another try.
		draw(lock, 0, 1, 2, 5);
		assertEquals(lock.getString(R.string.lock_view_sorry), prompt(lock));
		assertFalse(lock.isFinishing());
		// The matching pattern finishes the screen, and setup saves the pattern from its result.
		draw(lock, L);
		deliver(setup, lock);

		assertTrue(app.prefs.getBoolean(app.getString(R.string.lock_set_key), false));
		assertEquals(ServerRule.PATTERN, pref(R.string.lock_info_key));
		assertEquals(app.getString(R.string.lock_type_pattern), pref(R.string.lock_type_key));
	}

	/** What the action printed to System.out (Android's log). */
	static String printed(Runnable action) {
		// Robolectric prints Android's log to System.out, so capturing it shows what the app
		// logged while the action ran.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush writes each print into the buffer at once.
		System.setOut(new PrintStream(log, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return log.toString();
	}

	@Test
	public void drawnLockPatternIsNotWrittenToTheLog() {
		CreateLockPattern lock = toLockStep();
		// "Row: " would appear if the drawn cells were logged.
		assertFalse(printed(() -> draw(lock, L)).contains("Row: "));
	}

	// ---- job 4 ------------------------------------------------------------------------------

	@Test
	public void homeStepGuidesTheParentUntilTheAppIsTheDefaultHome() {
		ComponentName other = installHome("org.example.launcher"); // sorts after this app's package
		ServerRule.install("com.kidsapps.fingerpaint", "Finger Paint");
		CreateLockPattern lock = toLockStep();
		// Draw, accept, then draw again to confirm: the lock screen finishes only after the second
		// matching pattern.
		draw(lock, L);
		lock.findViewById(R.id.lock_view_button_right).performClick();
		draw(lock, L);
		deliver(setup, lock);
		turnPage();
		assertStep(SetupStep.SET_HOME_ACTION);
		// The home step starts HomeCaptureTask, which is built straight from the started intent.
		ActivityController<HomeCaptureTask> capture = Robolectric.buildActivity(HomeCaptureTask.class,
				shadowOf(app).getNextStartedActivity()).setup();
		// Its next button only works after this delay.
		idle(HomeCaptureTask.NEXT_BUTTON_DELAY_MS);
		capture.get().findViewById(R.id.next_button).performClick();
		// The click's posted work runs, which starts the HOME chooser and schedules HomeGuard's
		// poll.
		idle(25);

		// another app answers HOME: the chooser opens and HomeGuard polls
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
		onTop("android", "com.android.internal.app.ResolverActivity");
		// With the chooser on top HomeGuard does nothing yet, so nothing is asserted here.
		pollHomeGuard();

		// the parent picked the other home: help over its settings page
		makeDefaultHome(other);
		onTop(other.getPackageName(), other.getClassName());
		pollHomeGuard();
		// With another app as default home, HomeGuard opens that app's settings page so its
		// defaults can be cleared.
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals("package:org.example.launcher", settings.getDataString());
		List<Intent> services = shadowOf(app).getAllStartedServices();
		// The help is the last service started.
		Intent help = services.get(services.size() - 1);
		assertEquals(HomePopupService.class.getName(), help.getComponent().getClassName());
		HomePopupService popup = Robolectric.buildService(HomePopupService.class, help).create().startCommand(0, 1).get();
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
		// The popup's view is added as a window over the settings page.
		assertTrue(windows.getViews().contains(popup.popupView));

		// the parent clears its defaults: the chooser again hides the help; then picks this app
		app.getPackageManager().clearPackagePreferredActivities("org.example.launcher");
		onTop("android", "com.android.internal.app.ResolverActivity");
		pollHomeGuard();
		// Back at the chooser, the help window is taken away.
		assertFalse(windows.getViews().contains(popup.popupView));
		makeDefaultHome(new ComponentName(app, CaptureActivity.class));
		onTop(app.getPackageName(), HomeCaptureTask.class.getName());
		// CaptureActivity gets HOME while setup is still running, and in that case it starts no
		// screen.
		Robolectric.buildActivity(CaptureActivity.class, chooser).setup(); // while setup runs, it opens nothing
		assertNull(shadowOf(app).getNextStartedActivity());
		pollHomeGuard();
		// HomeGuard's poll starts HomeCaptureTask again; handing it that intent ends the task.
		capture.newIntent(shadowOf(app).getNextStartedActivity());
		assertTrue(capture.get().isFinishing());
		// handed back by hand: Robolectric keys results by intent, and HomeGuard's start of the same screen replaced SetupAccount's request
		setup.onActivityResult(SetupAccount.REQUEST_HOME_CAPTURE, shadowOf(capture.get()).getResultCode(), shadowOf(capture.get()).getResultIntent());
		// The running-setup flag is now stored as false.
		assertFalse(app.prefs.getBoolean(app.getString(R.string.running_setup_key), true));
		assertEquals(SetupStep.TUTORIAL_COMPLETED, SetupAccount.currentStep);

		// setup done: Main opens the play screen ("0", the preselected mode)
		deliver(main, setup);
		// Setup's result reaches Main, which opens the play screen for mode "0".
		assertEquals(SandboxActivity.class.getName(), nextStarted());
	}

	@Test
	public void homeStepIsSkippedWhenTheAppAlreadyIsTheDefaultHome() {
		installHome("com.example.launcher");
		// This app is already the default home, so the home step has nothing left to do.
		makeDefaultHome(new ComponentName(RuntimeEnvironment.getApplication(), CaptureActivity.class));
		CreateLockPattern lock = toLockStep();
		draw(lock, L);
		lock.findViewById(R.id.lock_view_button_right).performClick();
		draw(lock, L);
		deliver(setup, lock);
		// Setup goes straight from the lock step to the end and starts no home screen.
		assertEquals(SetupStep.TUTORIAL_COMPLETED, SetupAccount.currentStep);
		assertTrue(setup.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// ---- job 5 ------------------------------------------------------------------------------

	@Test
	public void laterStartsOpenTheChosenScreenDirectlyAndFollowTheirExtras() {
		// With a family set up, Main skips first run and opens the chosen screen.
		rule.setUpFamily("1");
		ActivityController<Main> launch = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		assertEquals(SandboxManagement.class.getName(), nextStarted());
		// New intents to the same Main follow their extras: the sandbox, the control room, or an
		// exit that finishes Main.
		launch.newIntent(new Intent(app, Main.class).putExtra("start_sandbox", true));
		assertEquals(SandboxActivity.class.getName(), nextStarted());
		launch.newIntent(new Intent(app, Main.class).putExtra("start_management", true));
		assertEquals(SandboxManagement.class.getName(), nextStarted());
		launch.newIntent(new Intent(app, Main.class).putExtra("exit_application", true));
		assertTrue(launch.get().isFinishing());
	}

	/** The class of the next screen started, once the background loading started one. */
	private String nextStarted() {
		// Main starts its screen only after background loading, so the helper waits until a start
		// is queued and then consumes it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	// ---- job 6 ------------------------------------------------------------------------------

	@Test
	public void authenticatorAddsThroughItsServiceAndGivesTheFamilyToken() throws Exception {
		rule.setUpFamily("0");
		shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER"); // held by the system's AccountManager
		// Binds the authenticator service the way AccountManager does and wraps the binder, so
		// calls go through the service's binder interface.
		IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(MibetroAuthenticatorService.class)
				.create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
		// A one-slot array lets the anonymous callback hand each result back to the test.
		Bundle[] reply = new Bundle[1];
		IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
			public void onResult(Bundle value) {
				reply[0] = value;
			}

			public void onRequestContinued() {
			}

			public void onError(int code, String message) {
				// Any error reported to the callback fails the test.
				throw new AssertionError(message);
			}
		};
		String type = app.getString(R.string.mibetro_account_type);
		Account family = AccountManager.get(app).getAccountsByType(type)[0];
		// For the family account, the token returned is the family password token.
		authenticator.getAuthToken(response, family, type, new Bundle());
		assertEquals(app.getString(R.string.password_token), reply[0].getString(AccountManager.KEY_AUTHTOKEN));

		authenticator.addAccount(response, type, type, null, new Bundle());
		// addAccount answers with an intent for the sign-in form, not with an account.
		Intent form = reply[0].getParcelable(AccountManager.KEY_INTENT);
		AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class, form).setup().get();
		TextView message = (TextView) login.findViewById(R.id.message);
		assertEquals(app.getString(R.string.login_activity_newaccount_text), message.getText().toString());
		((EditText) login.findViewById(R.id.username_edit)).setText("parent@example.com");
		ViewGroup formLayout = (ViewGroup) message.getParent();
		// The form's last child is its sign-in button.
		formLayout.getChildAt(formLayout.getChildCount() - 1).performClick();
		assertEquals(app.getString(R.string.login_activity_loginfail_text_pwmissing), message.getText().toString());
		((EditText) login.findViewById(R.id.password_edit)).setText("secret");
		formLayout.getChildAt(formLayout.getChildCount() - 1).performClick();
		// A progress dialog shows while the sign-in runs in the background.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// issue 13: the sign-in runs; a wrong password is refused with the form's failure text
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.login_activity_loginfail_text_both), message.getText().toString());
		// the family password signs a new family in on the server, and the caller gets its account
		((EditText) login.findViewById(R.id.username_edit)).setText("new@example.com");
		((EditText) login.findViewById(R.id.password_edit)).setText(app.getString(R.string.password_token));
		formLayout.getChildAt(formLayout.getChildCount() - 1).performClick();
		// A correct sign-in finishes the form and returns the account's name to the caller.
		waitFor(login::isFinishing);
		assertEquals("new@example.com", reply[0].getString(AccountManager.KEY_ACCOUNT_NAME));
		Account added = new Account("new@example.com", type);
		// The family id stored with the new account names a family on the server with the same
		// email.
		assertEquals("new@example.com", rule.server.families.get(AccountManager.get(app).getUserData(added, app.getString(R.string.family_id_key))).email);
		assertTrue(ContentResolver.getSyncAutomatically(added, app.getString(R.string.mibetro_content_authority)));

		// Cancel stops a sign-in: the form finishes and adds no account
		login = Robolectric.buildActivity(AuthenticatorActivity.class, new Intent(app, AuthenticatorActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.username_edit)).setText("late@example.com");
		((EditText) login.findViewById(R.id.password_edit)).setText(app.getString(R.string.password_token));
		formLayout = (ViewGroup) login.findViewById(R.id.message).getParent();
		formLayout.getChildAt(formLayout.getChildCount() - 1).performClick();
		// the user cancels before the sign-in comes back
		shadowOf(ShadowDialog.getLatestDialog()).getOnCancelListener().onCancel(ShadowDialog.getLatestDialog());
		assertTrue(login.isFinishing());
		// Waits for the form's sign-in thread through reflection, so any account it adds after the
		// cancel would already be there.
		Field thread = AuthenticatorActivity.class.getDeclaredField("loginThread");
		thread.setAccessible(true);
		((Thread) thread.get(login)).join();
		// Runs anything the thread posted to the main thread before the check.
		idle(16);
		assertFalse(Arrays.asList(AccountManager.get(app).getAccountsByType(type)).contains(new Account("late@example.com", type)));
	}

	// ---- rules ------------------------------------------------------------------------------

	@Test
	public void confirmNeedsTheSameCellsInTheSameOrder() {
		CreateLockPattern lock = Robolectric.buildActivity(CreateLockPattern.class, new Intent(app, CreateLockPattern.class)).setup().get();
		draw(lock, L);
		lock.findViewById(R.id.lock_view_button_right).performClick();
		// Three wrong tries: too short, the right cells in a different order, and one cell too
		// many.
		for (int[] wrong : new int[][] {{0, 3, 6}, {3, 0, 6, 7}, {0, 3, 6, 7, 8}}) {
			draw(lock, wrong);
			assertEquals(lock.getString(R.string.lock_view_sorry), prompt(lock));
		}
		draw(lock, L);
		// The result carries the saved pattern under "lock_info".
		assertEquals(ServerRule.PATTERN, shadowOf(lock).getResultIntent().getStringExtra("lock_info"));
	}

	@Test
	public void cellJsonCodecKeepsTheCellsInDrawingOrder() {
		List<PatternCell> cells = Arrays.asList(PatternCell.of(2, 2), PatternCell.of(0, 1), PatternCell.of(1, 0));
		// Each cell is written as the string of row * 3 + column: (2,2) is "8", (0,1) is "1" and
		// (1,0) is "3", in the order drawn.
		assertEquals("[\"8\",\"1\",\"3\"]", CellJsonCodec.toJson(cells));
		assertEquals(cells, CellJsonCodec.fromJson(CellJsonCodec.toJson(cells)));
		// Null encodes to a value that decodes to an empty list.
		assertEquals(Collections.emptyList(), CellJsonCodec.fromJson(CellJsonCodec.toJson(null)));
	}

	@Test
	public void failedLoginIsRetriedAndAnExpiredTokenIsRenewed() throws Exception {
		// With no server, the first login fails and SetupAccount shows a toast.
		rule.server.stop();
		throughAccountChoice();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("There was a problem setting up your account", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isAccountLoaded());

		// A new server on the same port and catalog for the retry to reach.
		rule.server = new FamilyServer(FamilyServer.DEFAULT_PORT, Paths.get("stubs/server/catalog.json"));
		rule.server.start();
		// An expired token stored before the retry makes the retry renew it with the server.
		app.prefsEditor.putString(app.getString(R.string.mibetro_api_token_key), "expired").commit();
		// Runs the clock to the retry.
		idle(SetupAccount.retryDelayMillis);
		long retried = SystemClock.uptimeMillis();
		waitFor(app::isAccountLoaded);
		// The load ends in less than one retry delay after that point, so it was this retry that
		// succeeded.
		assertTrue(SystemClock.uptimeMillis() - retried < SetupAccount.retryDelayMillis); // this retry, not the next
		// The server knows only the token now stored, so the expired one was replaced.
		assertEquals(new HashSet<String>(rule.server.tokens), Collections.singleton(pref(R.string.mibetro_api_token_key)));
	}
}
