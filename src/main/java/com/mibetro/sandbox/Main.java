/*
 * Every arrival goes through route, which starts the first step still needed: a fresh start,
 * onNewIntent or a returning sub-screen. Account choice and setup come back through
 * onActivityResult, which saves the chosen account and routes again until a load starts.
 */
package com.mibetro.sandbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mibetro.sandbox.dialog.RateUsDialog;

/**
 * The launcher activity: runs the account choice and setup on a fresh install, then loads the apps
 * and opens the play screen or the control room.
 */
public class Main extends Activity {

	/**
	 * Request codes that tell onActivityResult which sub-screen returned.
	 */
	private static final int REQUEST_SELECT_ACCOUNT = 1;
	private static final int REQUEST_SETUP_ACCOUNT = 2;
	/**
	 * Control-room starts (current_launch_count_key) after which leaving asks for a rating: the
	 * first point the count has in the code, where the share reminder (SCREENCAP_DELAYS) shows.
	 */
	static final int RATE_PROMPT_LAUNCHES = 15;

	Context appContext;
	Mibetro app;
	ProgressBar progressBar;
	ImageView modeImage;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		app = (Mibetro) getApplication();
		appContext = getApplicationContext();
		progressBar = (ProgressBar) findViewById(R.id.main_progress);
		modeImage = (ImageView) findViewById(R.id.main_mode);
		handler = new MainHandler(this);
		route(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		route(intent);
	}

	/**
	 * Order matters: exit beats everything, then a missing account selection, then an unfinished
	 * tutorial or unloaded account, then the loads. For the loads, start_management forces the
	 * control room and start_sandbox forces the play screen. With neither, a saved
	 * launch_manager_key of "1" picks the control room; anything else, the default "0" included,
	 * picks the play screen.
	 */
	private void route(Intent intent) {
		if (intent.getBooleanExtra("exit_application", false)) {
			// RateUsDialog ends the process when it closes; its answers stop or put off the prompt
			if (!app.prefs.getBoolean(getString(R.string.stop_rating_prompting_key), false)
					&& app.prefs.getInt(getString(R.string.current_launch_count_key), 0) >= RATE_PROMPT_LAUNCHES) {
				startActivity(new Intent(this, RateUsDialog.class));
			}
			// finish runs whether or not the rating prompt is shown.
			finish();
		} else if (!app.prefs.contains(getString(R.string.account_selection_key))) {
			startActivityForResult(new Intent(this, SelectAccount.class), REQUEST_SELECT_ACCOUNT);
		} else if (!app.prefs.getBoolean(getString(R.string.tutorial_completed), false) || !app.isAccountLoaded()) {
			startActivityForResult(new Intent(this, SetupAccount.class), REQUEST_SETUP_ACCOUNT);
		} else if (intent.getBooleanExtra("start_management", false)
				|| (!intent.getBooleanExtra("start_sandbox", false)
						&& app.prefs.getString(getString(R.string.launch_manager_key), "0").equals("1"))) {
			// 7 loads the launcher apps and then opens the control room
			handler.sendEmptyMessage(7);
		} else {
			// checks the room's apps and then opens the play screen (done callback key 3)
			app.verifyPackagesAsync(handler, 4, 6);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, back included, closes this screen.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		if (requestCode == REQUEST_SELECT_ACCOUNT) {
			// AccountSetupTask reads the selection from the preferences
			String key = getString(R.string.account_selection_key);
			app.prefsEditor.putString(key, data.getStringExtra(key)).commit();
		}
		// An empty Intent drops the original extras, so after the account steps the saved launch
		// mode decides. Example: a start_management given at first launch is lost once setup
		// returns.
		route(new Intent());
	}
}
