/*
 * Long-running Android service that keeps the local app store in step with package installs and
 * removals, and relays change notices to bound clients. onCreate registers three receivers.
 * Package-added and package-removed broadcasts go to PackageInstalledReceiver and
 * PackageRemovedReceiver. UPDATE_UI broadcasts go to UpdateUiReceiver, which posts to
 * ServiceHandler; the handler then calls onUpdated on every callback that clients registered
 * through the binder returned by onBind. onCreate also starts C2DM registration when MIBETRO_PREFS
 * holds no registration id, and looks up the foreground-service methods by reflection. The
 * receivers, binder and handler all hold this service and read its context, prefs and callbacks
 * fields.
 */
package com.mibetro.sandbox.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.mibetro.sandbox.R;

import java.lang.reflect.Method;

public class MibetroService extends Service {
        
	/**
	 * Set in onCreate before any receiver is registered, so the receivers never read them unset.
	 */
	Context context;
	SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;	

    /** Receives package installed broadcasts */
	private final BroadcastReceiver packageAddedReceiver = new PackageInstalledReceiver(this);
    
    /** Receives package removed broadcasts */
    private final BroadcastReceiver packageRemovedReceiver = new PackageRemovedReceiver(this);

	/**
	 * Turns UPDATE_UI broadcasts into client notifications through the handler.
	 */
	private final BroadcastReceiver updateUiReceiver = new UpdateUiReceiver(this);
    
    /**
     * This is a list of callbacks that have been registered with the
     * service.  Note that this is package scoped (instead of private) so
     * that it can be accessed more efficiently from inner classes.
     */
    final RemoteCallbackList<IRemoteServiceCallback> callbacks = new RemoteCallbackList<IRemoteServiceCallback>();

    @Override
    public void onCreate() {
        // The foreground methods are looked up by reflection so the code still runs where Service
        // lacks them; on NoSuchMethodException both stay null.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            mStartForeground = getClass().getMethod("startForeground",
                    mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground",
                    mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
        }

        context = getBaseContext();
        prefs = context.getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        IntentFilter addedFilter = new IntentFilter();
        addedFilter.addAction("android.intent.action.PACKAGE_ADDED");
        addedFilter.addAction("android.intent.action.PACKAGE_INSTALL");
        // Package broadcasts carry a package: data URI, and a filter that names no scheme would
        // not match them.
        addedFilter.addDataScheme("package");
        registerReceiver(packageAddedReceiver, addedFilter);

        IntentFilter removedFilter = new IntentFilter();
        removedFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        removedFilter.addDataScheme("package");
        registerReceiver(packageRemovedReceiver, removedFilter);

        // Receives UPDATE_UI from DeviceRegistrar and from C2DMReceiver.onError.
        registerReceiver(updateUiReceiver, new IntentFilter("com.mibetro.store.service.UPDATE_UI"));

        SharedPreferences sharedPreferences = getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Register for push messages if there is no registration yet
        if (sharedPreferences.getString(context.getString(R.string.push_registration_key), null) == null) {
            editor.putString("accountName", "account@mail.example");
            editor.commit();
            // Registration is asynchronous; the id arrives later in C2DMReceiver.onRegistered.
            com.google.android.c2dm.C2DMessaging.register(this, "sender@mail.example");
        }
    }

    @Override
    public void onDestroy() {
        // Each receiver registered in onCreate must be unregistered here, or the system reports it
        // as leaked by the destroyed service.
        unregisterReceiver(updateUiReceiver);
        unregisterReceiver(packageAddedReceiver);
        unregisterReceiver(packageRemovedReceiver);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Every client gets the same binder, and its calls edit the shared callbacks list.
        return this.binder;
    }

    /**
     * Parameter types of startForeground(int, Notification) and stopForeground(boolean), used by
     * getMethod in onCreate.
     */
    @SuppressWarnings("unchecked")
	private static final Class[] mStartForegroundSignature = new Class[] {
        int.class, Notification.class};
    @SuppressWarnings("unchecked")
	private static final Class[] mStopForegroundSignature = new Class[] {
        boolean.class};
    
    private NotificationManager mNotificationManager;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * Argument arrays sized for those two signatures: two entries and one.
     */
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {    	
        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent, which this method never reads.
        return START_STICKY; // run until explicitly stopped.
    }
    /**
     * Field initializers run before onCreate, so the binder, handler and receivers hold this
     * service while its context and prefs are still null.
     */
    private final IMibetroStub binder = new CallbackBinder(this);
    /**
     * Handler() binds to the looper of the thread that constructs the service, the main thread, so
     * handleMessage runs there.
     */
    Handler handler = new ServiceHandler(this);     
}
