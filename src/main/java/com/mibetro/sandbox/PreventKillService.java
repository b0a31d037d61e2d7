/*
 * Service holding one empty 1-by-1 overlay window. A start adds it only while it is not shown, so
 * it is added again only after it was hidden. Two receivers stay registered for the service's
 * whole life. The removal broadcast and onDestroy both go through hideOverlay, whose flag check
 * makes a second call do nothing.
 */
package com.mibetro.sandbox;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

/**
 * Started on every focus change of the play screen. Keeps a small, untouchable overlay window
 * up while the play screen is away, so a blocked app that comes up is met by the directed popup
 * (BlockingReceiver); the overlay goes when the play screen gets focus again
 * (DISMISS_DIRECTED_POPUP) or the service stops.
 */
public class PreventKillService extends Service {

	boolean stopRequested = false;
	boolean overlayShown = false;
	View overlayView;
	WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	private final BroadcastReceiver blockingReceiver = new BlockingReceiver(this);
	private final BroadcastReceiver overlayRemovalReceiver = new OverlayRemovalReceiver(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	static void hideOverlay(final PreventKillService service) {
		if (service.overlayShown) {
			service.overlayShown = false;
			service.windowManager.removeView(service.overlayView);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// An empty view; with width and height 1 the window covers a single pixel and draws
		// nothing.
		overlayView = new View(this);

		layoutParams = new WindowManager.LayoutParams();
		// Input passes to the windows below, so the overlay never takes focus or touches.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.width = 1;
		layoutParams.height = 1;

		registerReceiver(blockingReceiver, new IntentFilter("com.mibetro.sandbox.BLOCK_APP"));
		registerReceiver(overlayRemovalReceiver, new IntentFilter("com.mibetro.sandbox.DISMISS_DIRECTED_POPUP"));
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Runs on every start; the flag keeps the view from being added twice, while a hidden
		// overlay is added again.
		if (!overlayShown) {
			overlayShown = true;
			windowManager.addView(overlayView, layoutParams);
		}
	}

	@Override
	public void onDestroy() {
		stopRequested = true;
		// Both receivers are dropped before the overlay goes, pairing their registration in
		// onCreate.
		unregisterReceiver(blockingReceiver);
		unregisterReceiver(overlayRemovalReceiver);
		hideOverlay(this);
		super.onDestroy();
	}
}
