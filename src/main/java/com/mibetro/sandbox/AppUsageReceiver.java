/*
 * Turns a usage broadcast into an analytics event that carries the package name and the play time
 * in seconds; nothing is sent when Mibetro.getInstance() returns null.
 */
package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Records play time per package, only while the Mibetro instance exists.
 */
final class AppUsageReceiver
  extends BroadcastReceiver
{
  private SandboxActivity activity;

  AppUsageReceiver(SandboxActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String packageName;
    int playtime;
    if (Mibetro.getInstance() != null)
    {
      packageName = intent.getStringExtra("app_package_name");
      // A broadcast without this extra yields -1, and that value goes to the tracker unchanged.
      playtime = intent.getIntExtra("app_playtime", -1);
      Mibetro.getInstance().analyticsTracker.trackEvent("Metrics", "App Usage: Time in Seconds", packageName, playtime);
    }
  }
}
