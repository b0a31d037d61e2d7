/*
 * Reacts to a room-change broadcast by sending empty message 3 to the activity's handler, which
 * reloads the active apps from AppStore and rebuilds the list.
 */
package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RoomChangeReceiver
  extends BroadcastReceiver
{
  private SandboxActivity activity;

  RoomChangeReceiver(SandboxActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    this.activity.handler.sendEmptyMessage(3);
  }
}
