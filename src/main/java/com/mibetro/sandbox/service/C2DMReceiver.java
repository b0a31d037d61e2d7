/*
 * Receives cloud push messages and registration changes from the C2DM base receiver. A message
 * whose extras carry app_name, app_info, app_link and app_package_name starts an ApkDownloader
 * thread with the whole extras bundle. Registration stores the id in preferences and sends it to
 * the server, unregistration clears it, and an error asks the service to refresh its clients.
 */
package com.mibetro.sandbox.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mibetro.sandbox.cache.ApkDownloader;
import com.google.android.c2dm.C2DMBaseReceiver;

/**
 * This receiver handles the C2DM (Android Cloud to Device Messaging) push messages
 */
public class C2DMReceiver extends C2DMBaseReceiver {

    public C2DMReceiver() {
        // Same sender account that MibetroService.onCreate passes to C2DMessaging.register.
        super("sender@mail.example");
    }

    /**
     * Called when a cloud message has been received.
     */
    @Override
    public final void onMessage(final Context context, final Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
	        extras.get("debug");
	        
	        String appName = (String) extras.get("app_name");
	        String appDesc = (String) extras.get("app_info");
	        String appUrl = (String) extras.get("app_link");
	        String appPackageName = (String) extras.get("app_package_name");
	
	        // If all the app information is there, start the worker thread
	        if (appName != null && appDesc != null && appUrl != null && appPackageName != null) {
	            new ApkDownloader(context, extras).start();
	        }
        }
    }

    @Override
    public final void onRegistered(final Context context, final String registrationId) {
        // The id is saved before the server call starts, so a later MibetroService.onCreate finds
        // a registration and skips registering again; registerDevice returns at once because
        // DeviceRegistrar runs on its own thread.
        MibetroApi.savePushRegistration(context, registrationId);
        MibetroApi.registerDevice(context, registrationId);
    }

    @Override
    public final void onUnregistered(final Context context) {
        // Removing the stored id makes the next MibetroService.onCreate start a new registration.
        MibetroApi.clearPushRegistration(context);
        MibetroApi.startBackgroundTask();
    }

    @Override
    public final void onError(final Context context) {
        // UPDATE_UI reaches MibetroService's UpdateUiReceiver, which tells bound clients to
        // refresh.
        context.sendBroadcast(new Intent("com.mibetro.store.service.UPDATE_UI"));
    }
}
