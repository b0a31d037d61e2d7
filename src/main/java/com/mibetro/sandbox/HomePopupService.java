/*
 * Service that adds one overlay view, inflated from home_help_popup, at the bottom of the screen
 * on its first start and removes it when destroyed. Later starts change nothing while the view is
 * up, and the dismiss receiver is registered for exactly as long as the service lives.
 */
package com.mibetro.sandbox;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows the home help overlay while another app is the default home (started by HomeGuard). The
 * overlay takes no touches, so the settings screen under it stays usable. HidePopupReceiver removes
 * it on "com.mibetro.sandbox.DISMISS_HOME_HELP".
 */
public class HomePopupService extends Service {

    View popupView;
    WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Set on the first start and cleared only in onDestroy, so each service instance adds its view
     * at most once.
     */
    Boolean popupShown = false;

    private final BroadcastReceiver hideReceiver = new HidePopupReceiver(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(hideReceiver, new IntentFilter("com.mibetro.sandbox.DISMISS_HOME_HELP"));

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // With these two flags the window never takes focus or touches, so keys and touches go to
        // the window below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full screen width, as tall as its content, pinned to the bottom edge.
        layoutParams.gravity = Gravity.BOTTOM;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (!popupShown) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout root's own layout_ sizes are dropped and
            // layoutParams decide.
            popupView = inflater.inflate(R.layout.home_help_popup, null);
            popupShown = true;
            windowManager.addView(popupView, layoutParams);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(hideReceiver);
        // The dismiss broadcast may arrive after stopService, so the overlay is removed here too.
        if (popupShown) {
            popupShown = false;
            windowManager.removeView(popupView);
        }
        super.onDestroy();
    }
}
