package com.mibetro.sandbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.fun.SoundBoardSandbox;

import java.util.Iterator;
import java.util.Set;

/**
 * Runs on the thread of the Looper it was created on, so every change to the activity's package
 * data below is applied there, one message at a time.
 */
final class SandboxActivityHandler
  extends Handler
{
  private SandboxActivity activity;

  SandboxActivityHandler(SandboxActivity paramSandboxActivity)
  {
    this.activity = paramSandboxActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    // Adds a single package only if it is in the current allowed set, but the adapters refresh
    // either way.
    case 2:
    {
      Bundle localBundle1 = paramMessage.getData();
      String str1 = localBundle1.getString("package_name");
      if (this.activity.allowedPackages.contains(str1))
        this.activity.dataSource.addEntry(str1);
      this.activity.refreshAdapters();
      break;
    }
    case 3:
    {
      // Replaces the whole allowed set from "family_room" before the rebuild, so the loop below
      // adds exactly the packages now stored for that room.
      Set localSet2 = com.mibetro.sandbox.cache.AppStore.getActiveApps(SandboxActivity.appContext, "family_room");
      this.activity.allowedPackages = localSet2;
      // clear and sortAndPinDefaults bracket the bulk adds; keep every addEntry call between them.
      this.activity.dataSource.clear();
      Iterator localIterator2 = this.activity.allowedPackages.iterator();
      while (localIterator2.hasNext())
        this.activity.dataSource.addEntry((String)localIterator2.next());
      this.activity.dataSource.sortAndPinDefaults();
      this.activity.refreshAdapters();
      break;
    }
    case 4:
      this.activity.loadSandboxData();
      break;
    // Restarts this activity from the application context with the given flags.
    case 5:
    {
      Intent localIntent = new Intent(this.activity.getApplicationContext(), SandboxActivity.class);
      localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      this.activity.startActivity(localIntent);
      break;
    }
    case 6:
    {
      Bundle localBundle2 = paramMessage.getData();
      String str2 = localBundle2.getString("package_name");
      // The launch is tracked before any check, so internal apps and failed launches are counted
      // too.
      this.activity.mibetroApp.analyticsTracker.trackEvent("Play", "Launch App", str2, 1);
      AppEntry localAppEntry = (AppEntry)this.activity.mibetroApp.appInfoByPackage.get(str2);
      // Apps whose launch intent points back at this package open inside the activity and skip the
      // guards, launch count and flags below.
      if (localAppEntry.intent.getComponent().getPackageName().equals(this.activity.getPackageName()))
      {
        SandboxActivity.launchApp(this.activity, localAppEntry);
        break;
      }
      SandboxActivity.clearPopupShowing();
      this.activity.mibetroApp.initialized = true;
      // The guards are switched before the app starts, so the idle and block receivers already see
      // the new guard state when it comes up.
      SandboxActivity.scheduleAppGuard(this.activity, str2);
      this.activity.cancelLaunchPadGuard();
      SandboxActivity.scheduleMetricsCollection(this.activity, str2);
      SoundBoardSandbox.incrementLaunchCount(SandboxActivity.appContext);
      try
      {
        // addFlags only ORs bits in, so adding them again on every launch of the same stored
        // intent does not change the result.
        localAppEntry.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localAppEntry.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!localAppEntry.packageName.equals("com.android.camera"))
        {
          this.activity.startActivity(localAppEntry.intent);
        }
        else
        {
          // the camera is started through a simulated camera button press
          Intent localIntent2 = new Intent();
          // The camera gets an ordered camera-button broadcast carrying a key event instead of its
          // own launch intent.
          localIntent2.setFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
          localIntent2.setAction(Intent.ACTION_CAMERA_BUTTON);
          localIntent2.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
          this.activity.sendOrderedBroadcast(localIntent2, null);
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        Toast.makeText(SandboxActivity.appContext, "Trouble starting application: " + localAppEntry.packageName, Toast.LENGTH_LONG).show();
      }
      break;
    }
    default:
      break;
    }
  }
}
