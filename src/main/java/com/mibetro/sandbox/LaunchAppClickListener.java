/*
 * Launches the app shown on an ApplicationInfo screen when a view is clicked. For the stock camera
 * package it sends an ordered camera-button broadcast carrying a camera key-down event. Any other
 * package is started from its stored intent. Any exception is printed and reported in a long toast
 * naming the package.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

final class LaunchAppClickListener implements View.OnClickListener {

    private ApplicationInfo applicationInfo;

    LaunchAppClickListener(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    @Override
    public final void onClick(View v) {
        try {
            // the stock camera is started through a camera button broadcast
            if (applicationInfo.appData.packageName.equals("com.android.camera")) {
                Intent keyIntent = new Intent();
                keyIntent.setFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
                keyIntent.setAction(Intent.ACTION_CAMERA_BUTTON);
                keyIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
                // The null permission argument means any receiver may get this ordered broadcast.
                applicationInfo.sendOrderedBroadcast(keyIntent, null);
            } else {
                applicationInfo.startActivity(applicationInfo.appData.intent);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(applicationInfo.appContext, "Trouble starting application: "
                    + applicationInfo.appData.packageName, Toast.LENGTH_LONG).show();
        }
    }
}
