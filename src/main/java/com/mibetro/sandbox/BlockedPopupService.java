/*
 * Shows a system-alert overlay telling the user an app is blocked, one popup at a time. Each start
 * intent replaces any popup already shown. It picks either the social-block layout, with a single
 * okay button, or the regular layout, with the app icon, a back-to-app button and a restart task
 * run after 7 seconds, then adds it to the window manager. A touch outside the popup broadcasts a
 * restart of the sandbox app and removes the popup. popupShown guards every removeView so a view
 * is never removed twice.
 */
package com.mibetro.sandbox;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mibetro.sandbox.data.AppEntry;

public class BlockedPopupService extends Service implements View.OnTouchListener {

	Context serviceContext;
	private int initialY;
	private WindowManager.LayoutParams layoutParams;
	WindowManager windowManager;
	private Handler handler;
	View popupView;
	Boolean popupShown = false;
	String packageName;

	private Boolean socialBlock = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		serviceContext = this;

		handler = new Handler();

		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);

		layoutParams = new WindowManager.LayoutParams();

		layoutParams.alpha = 1.0f;

		// NOT_TOUCH_MODAL passes touches outside the popup to the windows behind it, and
		// WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE, which onTouch relies on.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		// Not focusable, so key input keeps going to the app underneath.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

		// A system alert window can be added from a service, which has no activity token to attach
		// to.
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

		layoutParams.gravity = Gravity.CENTER;
		layoutParams.format = PixelFormat.OPAQUE;

		layoutParams.token = null;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.x = 0;
		layoutParams.y = 0;

		initialY = layoutParams.y;
	}
	
	@Override
	public void onDestroy() {
		// a closed popup's restart task would still send its close, which stops the next popup's service
		handler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	@Override 
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		// a restart after the process was killed brings no intent, so no popup to show
		if (intent == null) {
			return;
		}
		// a new popup replaces the shown one, and the old restart task goes with it
		handler.removeCallbacksAndMessages(null);
		if (popupShown) {
			popupShown = false;
			windowManager.removeView(popupView);
		}

		packageName = intent.getStringExtra("package_name");

		socialBlock = intent.getBooleanExtra("social_block", false);
		if ( socialBlock ) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			popupView = layoutInflater.inflate(R.layout.block_social_popup, null);
			popupView.setOnTouchListener(this);

			Mibetro mibetro = (Mibetro) getApplication();
			mibetro.appInfoByPackage.get(packageName);

			ImageView closeButton = (ImageView) popupView.findViewById(R.id.okay_button);
			View.OnClickListener blockedPopupClickListener = new BlockedPopupDismissClickListener(this);
			closeButton.setOnClickListener(blockedPopupClickListener);
		} else { 
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			popupView = layoutInflater.inflate(R.layout.block_popup, null);
			popupView.setOnTouchListener(this);

			Mibetro mibetro = (Mibetro) getApplication();
			// A regular block needs a map entry for the package, since its icon is read on the
			// next lines.
			AppEntry appEntry = (AppEntry) mibetro.appInfoByPackage.get(packageName);

			ImageView iconView = (ImageView) popupView.findViewById(R.id.blocked_app_icon);
			iconView.setImageDrawable(appEntry.icon);
			ImageView restartButton = (ImageView) popupView.findViewById(R.id.back_to_app_button);
			View.OnClickListener blockedPopupClickListener, blockedRestartClickListener;
			blockedPopupClickListener = new BlockedPopupCloseClickListener(this);
			iconView.setOnClickListener(blockedPopupClickListener);
			blockedRestartClickListener = new BlockedPopupRestartClickListener(this);
			restartButton.setOnClickListener(blockedRestartClickListener);

			// Runs 7000 ms after showing, unless a newer popup or onDestroy clears the handler
			// first.
			handler.postDelayed(new BlockedPopupRestartTask(this), 7000);
		}

		// Set just before addView, so the outside-touch handler and the next start both know there
		// is a view to remove.
		popupShown = true;
		windowManager.addView(popupView, layoutParams);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		String message = "Touch Event: (" + event.getRawX() + "," + event.getRawY() + ")";
		Log.d("PopupService", message);
		
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE && popupShown) {
			Intent broadcastIntent = new Intent("com.mibetro.sandbox.RESTART_SANDBOX_APP")
			.putExtra("package_name", "");
			sendBroadcast(broadcastIntent);
			popupShown = false;
			windowManager.removeView(popupView);
		}

		// Returning false leaves the event unconsumed.
		return false;
	}
}
