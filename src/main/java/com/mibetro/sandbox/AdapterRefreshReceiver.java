/*
 * Broadcast receiver tied to one SandboxActivity: each broadcast it gets, whatever its action or
 * extras, calls that activity's refreshAdapters.
 */
package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the adapters directly on receive, without going through the handler.
 */
final class AdapterRefreshReceiver
  extends BroadcastReceiver
{
  private SandboxActivity activity;

  AdapterRefreshReceiver(SandboxActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    this.activity.refreshAdapters();
  }
}
