/*
 * Shows a full-screen overlay naming the app that was launched, with its icon and label looked up
 * by package name in the application's appInfoByPackage map. onCreate registers a receiver for the
 * DISMISS_DIRECTED_POPUP broadcast and builds one set of system-alert window parameters sized to
 * the display. onStart inflates the popup and adds it to the window manager once, guarded by
 * popupShown. onConfigurationChanged resizes those same parameters and re-adds the view. The
 * dismiss receiver is handed this service and is unregistered in onDestroy.
 */
package com.mibetro.sandbox;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.sandbox.data.AppEntry;

public class DirectedPopupService extends Service {

    private Mibetro mibetroApp;
    View popupView;
    private Context context;
    WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private String packageName;
    private Handler handler;

    /**
     * Set when the overlay is added, and while true further starts are ignored. It is
     * package-visible, so the dismiss receiver can reach it.
     */
    Boolean popupShown = false;

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * Built with this service instance, so it can reach package-visible state such as popupView,
     * windowManager and popupShown.
     */
    private final BroadcastReceiver dismissReceiver = new DirectedPopupDismissReceiver(this);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int viewWidth = outMetrics.widthPixels;
        int viewHeight = outMetrics.heightPixels;
        layoutParams.width = viewWidth;
        // Same sizing as onCreate: 95 pixels taller than the display and shifted 50 up. For
        // example, a 1080x1920 display gives a 1080x2015 window starting at y -50.
        layoutParams.height = viewHeight + 95;
        layoutParams.x = 0;
        layoutParams.y = -50;

        // Removing and re-adding applies the new size. This step requires popupView to be attached
        // at this point, since removeView throws for a view the window manager does not hold.
        windowManager.removeView(popupView);
        windowManager.addView(popupView, layoutParams);
    }

    private int defaultY;

    @Override
    public void onCreate() {

        super.onCreate();
        registerReceiver(dismissReceiver, new IntentFilter("com.mibetro.sandbox.DISMISS_DIRECTED_POPUP"));

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        context = this;

        handler = new Handler();

        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int viewWidth = outMetrics.widthPixels;
        int viewHeight = outMetrics.heightPixels;

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.alpha = 1;
        // Touches outside the window pass through and the overlay never takes focus.
        // FLAG_LAYOUT_NO_LIMITS lets it reach past the screen edges, which the negative y and
        // extra height rely on.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.OPAQUE;
        layoutParams.token = null;

        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight + 95;
        layoutParams.x = 0;
        layoutParams.y = -50;
        defaultY = layoutParams.y;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // both block receivers start the popup, and the guard repeats its block every poll; a restart
        // after the process was killed brings no intent
        if (popupShown || intent == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mibetroApp = (Mibetro) this.getApplication();
        // The package name selects the entry, and a missing or unknown name leaves the layout's
        // default icon and name in place.
        this.packageName = intent.getStringExtra("package_name");

        AppEntry appEntry = (AppEntry) mibetroApp.appInfoByPackage.get(packageName);

        popupView = inflater.inflate(R.layout.directed_block_popup, null);

        ImageView image = (ImageView) popupView.findViewById(R.id.launched_app_icon);

        if (appEntry != null) {
            if (appEntry.icon != null) {
                image.setImageDrawable(appEntry.icon);
            }
            TextView appName = (TextView) popupView.findViewById(R.id.launched_app_name);
            if (appEntry.label != null) {
                appName.setText(appEntry.label);
            }
        }


        // Set before the view is added, so every later start returns at the guard until the flag
        // is cleared.
        popupShown = true;

        windowManager.addView(popupView, layoutParams);


    }




    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, which happens once per service instance.
        unregisterReceiver(dismissReceiver);

        super.onDestroy();
    }
}
