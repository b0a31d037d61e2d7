/*
 * Shared lifecycle for the game activities. onCreate caches the application object, its context,
 * the private preferences and one editor, and registers the relaunch receiver for the activity's
 * whole life. The receiver is built around this activity, and the active flag, kept by onResume
 * and onPause and also set by prepareRelaunch, marks whether the game counts as in the foreground.
 */
package com.mibetro.sandbox.fun;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mibetro.sandbox.Mibetro;

/**
 * Base of the games started from the sandbox. While a game exists it listens for SHOW_LAUNCHPAD,
 * which LaunchPadGuard sends when another package is on top; if the game is not in the
 * foreground then, SandboxRelaunchReceiver brings the sandbox back and closes the game.
 */
public class FunBase extends Activity {

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	Mibetro mibetro;
	Context appContext;
	
	/**
	 * True between onResume and onPause.
	 */
	boolean active = false;
	
	private final BroadcastReceiver relaunchReceiver = new SandboxRelaunchReceiver(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mibetro = (Mibetro) this.getApplication();
		appContext = mibetro.getApplicationContext();
		prefs = getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
		// One editor is made here and kept for the subclasses; its changes land only when they
		// commit or apply it.
		prefsEditor = prefs.edit();
		
		// Registered for the whole life of the game, so the broadcast also arrives while it is in
		// the background; unregistered in onDestroy.
		this.registerReceiver(relaunchReceiver, new IntentFilter("com.mibetro.sandbox.SHOW_LAUNCHPAD"));
	}
	
	/**
	 * Called once the relaunch starts; further broadcasts (the guard polls every 150 ms) are
	 * ignored until the game finishes.
	 */
	final void prepareRelaunch() {
		active = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		active = true;
	}
	
	@Override
	protected void onPause() {
		active = false;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; without it the receiver would outlive the
		// destroyed activity and leak.
		this.unregisterReceiver(relaunchReceiver);
		super.onDestroy();
	}
}
