/*
 * Brings the sandbox back to front when an idle broadcast arrives. This happens only while the
 * launch-pad guard is on, no app guard is running and the sandbox is not unlocked; otherwise the
 * broadcast is ignored.
 */
package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SandboxIdleReceiver
  extends BroadcastReceiver
{
  private SandboxActivity activity;

  SandboxIdleReceiver(SandboxActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    if ((this.activity.launchPadGuardActive) && (!this.activity.appGuardActive) && (!SandboxActivity.unlocked))
      SandboxActivity.bringToFront(context, intent);
  }
}
