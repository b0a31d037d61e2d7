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

  AppUsageReceiver(SandboxActivity paramSandboxActivity)
  {
    this.activity = paramSandboxActivity;
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    String str;
    int i;
    if (Mibetro.getInstance() != null)
    {
      str = paramIntent.getStringExtra("app_package_name");
      // A missing play time is tracked as -1 rather than skipped.
      i = paramIntent.getIntExtra("app_playtime", -1);
      Mibetro.getInstance().analyticsTracker.trackEvent("Metrics", "App Usage: Time in Seconds", str, i);
    }
  }
}
