package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

/**
 * Turns a launch broadcast into message 6 on the activity's handler.
 */
final class LaunchAppReceiver
  extends BroadcastReceiver
{
  private SandboxActivity activity;

  LaunchAppReceiver(SandboxActivity paramSandboxActivity)
  {
    this.activity = paramSandboxActivity;
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    String str = paramIntent.getStringExtra("package_name");
    // The blocked popup service is stopped before the package is checked, so an empty name closes
    // the popup without launching anything.
    if (this.activity.blockedPopupIntent != null)
      paramContext.stopService(this.activity.blockedPopupIntent);
    // The package_name extra must be present; only a non-empty name is launched.
    if (!str.equals(""))
    {
      Bundle localBundle = new Bundle();
      localBundle.putString("package_name", str);
      Message localMessage = this.activity.handler.obtainMessage(6);
      localMessage.setData(localBundle);
      this.activity.handler.sendMessage(localMessage);
    }
  }
}
