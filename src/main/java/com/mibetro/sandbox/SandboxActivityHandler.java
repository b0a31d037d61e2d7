/*
 * Dispatches the activity's numbered messages on its looper thread. Message 2 adds one allowed
 * package; 3 reloads the allowed set and rebuilds the list; 4 reloads sandbox data; 5 brings
 * SandboxActivity back with CLEAR_TOP; 6 launches a package. Both branches that touch the data
 * source end with refreshAdapters so the views show the change. Message 6 comes from
 * LaunchAppReceiver and message 3 from RoomChangeReceiver.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.fun.SoundBoardSandbox;

import java.util.Iterator;

final class SandboxActivityHandler
  extends Handler
{
  private SandboxActivity activity;

  SandboxActivityHandler(SandboxActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 2:
    {
      String packageName = msg.getData().getString("package_name");
      // A package outside allowedPackages is not added, but the adapters are still refreshed.
      if (this.activity.allowedPackages.contains(packageName))
        this.activity.dataSource.addEntry(packageName);
      this.activity.refreshAdapters();
      break;
    }
    case 3:
    {
      // allowedPackages is replaced as a whole, so later message-2 checks run against this latest
      // set.
      this.activity.allowedPackages = com.mibetro.sandbox.cache.AppStore.getActiveApps(SandboxActivity.appContext, "family_room");
      // clear and sortAndPinDefaults bracket the bulk adds; keep every addEntry call between them.
      this.activity.dataSource.clear();
      Iterator iterator = this.activity.allowedPackages.iterator();
      while (iterator.hasNext())
        this.activity.dataSource.addEntry((String)iterator.next());
      this.activity.dataSource.sortAndPinDefaults();
      this.activity.refreshAdapters();
      break;
    }
    case 4:
      this.activity.loadSandboxData();
      break;
    case 5:
    {
      Intent restartIntent = new Intent(this.activity.getApplicationContext(), SandboxActivity.class);
      // FLAG_ACTIVITY_CLEAR_TOP reuses an existing SandboxActivity in the task and finishes the
      // activities above it, rather than stacking a new copy.
      restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      this.activity.startActivity(restartIntent);
      break;
    }
    case 6:
    {
      String packageName = msg.getData().getString("package_name");
      this.activity.mibetroApp.analyticsTracker.trackEvent("Play", "Launch App", packageName, 1);
      // The entry comes from appInfoByPackage, the map that AppInfoLoader fills.
      AppEntry entry = (AppEntry)this.activity.mibetroApp.appInfoByPackage.get(packageName);
      // Targets inside this app's own package go through SandboxActivity.launchApp and skip the
      // guard, metrics and launch-count steps below.
      if (entry.intent.getComponent().getPackageName().equals(this.activity.getPackageName()))
      {
        SandboxActivity.launchApp(this.activity, entry);
        break;
      }
      // For an outside app, popup state is cleared, the app guard is scheduled and the launch-pad
      // guard is cancelled before the start, so the guards are already set when the other app
      // comes up.
      SandboxActivity.clearPopupShowing();
      this.activity.mibetroApp.initialized = true;
      SandboxActivity.scheduleAppGuard(this.activity, packageName);
      this.activity.cancelLaunchPadGuard();
      SandboxActivity.scheduleMetricsCollection(this.activity, packageName);
      SoundBoardSandbox.incrementLaunchCount(SandboxActivity.appContext);
      try
      {
        // addFlags changes the intent stored in the map entry, so these flags stay set for later
        // launches as well.
        entry.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        entry.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!entry.packageName.equals("com.android.camera"))
        {
          this.activity.startActivity(entry.intent);
        }
        else
        {
          // the camera is started through a simulated camera button press
          Intent keyIntent = new Intent();
          // FLAG_DEBUG_LOG_RESOLUTION makes the system log how this intent is resolved.
          keyIntent.setFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
          keyIntent.setAction(Intent.ACTION_CAMERA_BUTTON);
          keyIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
          this.activity.sendOrderedBroadcast(keyIntent, null);
        }
      }
      catch (Exception e)
      {
        // A failed start, such as no matching activity, is logged and shown as a toast naming the
        // package. The guards scheduled above stay in place.
        e.printStackTrace();
        Toast.makeText(SandboxActivity.appContext, "Trouble starting application: " + entry.packageName, Toast.LENGTH_LONG).show();
      }
      break;
    }
    default:
      break;
    }
  }
}
