/*
 * Drives one setup step from a how-to screen to the HOME choice. onCreate plays the how-to
 * animation and holds back the next button for NEXT_BUTTON_DELAY_MS; the listeners then either end
 * the step or call startHomeChooser. The CaptureActivity component is switched on only inside
 * startHomeChooser. disableCaptureHome switches it off whenever task_completed arrives, whether at
 * a new instance or at the running one.
 */
package com.mibetro.sandbox;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Window;
import android.widget.ImageView;

import com.mibetro.sandbox.receiver.HomeGuard;

/**
 * Setup step that makes this app the default HOME. Next checks the current default
 * (HomeCaptureClickListener); otherwise the HOME chooser is opened and HomeGuard polls until a
 * choice is made. HomeGuard starts this activity again with task_completed once this app is the
 * default. Results: RESULT_OK, with back_pressed for the back button.
 */
public class HomeCaptureTask extends Activity {

	final Handler handler = new Handler();
	/**
	 * Null when onCreate ended early on task_completed; onWindowFocusChanged checks for that.
	 */
	AnimationDrawable howtoDrawable;
	ImageView nextButton;

	/** Delay before the next button becomes usable, while the how-to animation plays. */
	static final int NEXT_BUTTON_DELAY_MS = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Started by HomeGuard once this app is the default home: the step is done.
		if (getIntent().hasExtra("task_completed")) {
			disableCaptureHome();
			setResult(RESULT_OK);
			finish();
			return;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_capture);

		ImageView howtoView = (ImageView) findViewById(R.id.howto_view);
		// Set as the background, then read back and cast, so the resource must be an animation
		// list.
		howtoView.setBackgroundDrawable(getResources().getDrawable(R.anim.mibetro_loading));
		howtoDrawable = (AnimationDrawable) howtoView.getBackground();
		howtoView.setOnClickListener(new EnableCaptureClickListener(this));

		((ImageView) findViewById(R.id.back_button)).setOnClickListener(new BackPressedClickListener(this));
		nextButton = (ImageView) findViewById(R.id.next_button);
		nextButton.setOnClickListener(new HomeCaptureClickListener(this));
		// Hidden first, then FadeInRunnable is posted on the main-thread handler to run after 2000
		// ms.
		CreateLockPattern.fadeOut(nextButton);
		handler.postDelayed(new FadeInRunnable(this), NEXT_BUTTON_DELAY_MS);
	}

	/** HomeGuard's task_completed reaches this running step (singleTop), whose caller waits for it. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("task_completed")) {
			disableCaptureHome();
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Started on focus rather than in onCreate, since the animation needs an attached window
		// to run.
		if (hasFocus && howtoDrawable != null) {
			howtoDrawable.start();
		}
	}

	/**
	 * Disables the CaptureActivity HOME alias; it is enabled only while it is needed.
	 */
	final void disableCaptureHome() {
		// DONT_KILL_APP keeps this process running through the component change.
		getPackageManager().setComponentEnabledSetting(
				new ComponentName(getPackageName(), CaptureActivity.class.getCanonicalName()),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Enables the CaptureActivity HOME alias so the chooser lists it, schedules the HomeGuard poll
	 * and opens the HOME chooser. Marks setup as running, so CaptureActivity only finishes until
	 * SetupAccount clears the mark.
	 */
	final void startHomeChooser() {
		((Mibetro) getApplication()).prefsEditor.putBoolean(getString(R.string.running_setup_key), true).commit();
		// The running-setup mark is committed before this component is enabled and the chooser
		// opens, so CaptureActivity finds it if it is chosen.
		getPackageManager().setComponentEnabledSetting(
				new ComponentName(getPackageName(), CaptureActivity.class.getCanonicalName()),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

		Intent guardIntent = new Intent(getApplicationContext(), HomeGuard.class);
		// HomeGuard gets standalone only when this step was started with it.
		if (getIntent().hasExtra("standalone")) {
			guardIntent.putExtra("standalone", true);
		}
		// FLAG_UPDATE_CURRENT keeps one pending broadcast, and setting an alarm for the same one
		// cancels the earlier alarm, so repeated calls leave a single poll 2000 ms out.
		// ELAPSED_REALTIME does not wake a sleeping device.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, guardIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000, pendingIntent);

		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
		homeIntent.putExtra("setup", true);
		startActivity(homeIntent);
	}
}
