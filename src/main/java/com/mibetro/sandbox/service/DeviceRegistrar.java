/*
 * Runnable, started on its own thread by MibetroApi.registerDevice, that sends this device's
 * description and push id to the server with a PUT. The body is a JSON object holding the Android
 * ID, the OS release, the build brand under the carrier key, and the manufacturer and model; the
 * URL ends in the Android ID. On success it records a registered flag in MIBETRO_PREFS. In every
 * case it ends by broadcasting UPDATE_UI, so the service can notify its clients.
 */
package com.mibetro.sandbox.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.mibetro.sandbox.R;
import com.mibetro.sandbox.cache.HttpMethod;

import java.net.URL;

import org.json.JSONObject;

final class DeviceRegistrar implements Runnable {

    private final Context context;

    private final String pushId;

    DeviceRegistrar(final Context context, final String pushId) {
        this.context = context;
        this.pushId = pushId;
    }

    @Override
    public final void run() {
        // Created before the try, so the broadcast at the end goes out whether registration
        // succeeds, fails or throws.
        final Intent updateUIIntent = new Intent("com.mibetro.store.service.UPDATE_UI");
        try {
            final String uuid = Settings.Secure.getString(context.getContentResolver(),
                                                            Settings.Secure.ANDROID_ID);

            final String carrier = android.os.Build.BRAND;
            final String manufacturer = android.os.Build.MANUFACTURER;
            final String model = android.os.Build.MODEL;
            final JSONObject jsonDevice = new JSONObject();
            jsonDevice.put("android_id", uuid);
            jsonDevice.put("android_push_id", "");
            jsonDevice.put("android_version", android.os.Build.VERSION.RELEASE);
            jsonDevice.put("name", "");
            jsonDevice.put("manufacturer", manufacturer);
            jsonDevice.put("carrier", carrier);
            jsonDevice.put("model", model);
            // Replaces the empty value put under the same key above, so the request carries this
            // push id.
            jsonDevice.put("android_push_id", this.pushId);

            // Example: a configured base B and an Android ID X give the URL BX/.
            final URL url = new URL(context.getString(R.string.device_update_url) + uuid + "/");
            final Bundle resultBundle = MibetroApi.sendApiRequest(context,
                                                            url,
                                                            HttpMethod.PUT,
                                                            jsonDevice.toString());
            // sendApiRequest returns null when no token can be obtained; the resulting exception
            // is caught below and logged, and no flag is written.
            final Boolean error = resultBundle.getBoolean("error");
            final String result = resultBundle.getString("result");
            if (!error) {
                final SharedPreferences prefs = context.getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                // Only a response without error sets the flag; a failure leaves any earlier value
                // untouched.
                editor.putBoolean(context.getString(R.string.push_id_registered_key), true);
                editor.commit();
            }
        } catch (Exception e) {
            Log.w("DeviceRegistrar", "Registration error " + e.getMessage());
        }
        context.sendBroadcast(updateUIIntent);
    }

}
