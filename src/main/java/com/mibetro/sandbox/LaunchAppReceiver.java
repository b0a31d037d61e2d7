/*
 * Handles a launch broadcast. It first stops the blocked-popup service if an intent for it was
 * recorded. For a non-empty package_name it then passes the name to the activity's handler as
 * message 6, which performs the launch.
 */
package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

final class LaunchAppReceiver
  extends BroadcastReceiver
{
  private SandboxActivity activity;

  LaunchAppReceiver(SandboxActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String packageName = intent.getStringExtra("package_name");
    if (this.activity.blockedPopupIntent != null)
      context.stopService(this.activity.blockedPopupIntent);
    // An empty name means "close the popup only"; the dismiss paths of the blocked popup send it.
    if (!packageName.equals(""))
    {
      Bundle data = new Bundle();
      data.putString("package_name", packageName);
      // The package name travels in the data bundle because the message code alone cannot carry
      // it.
      Message msg = this.activity.handler.obtainMessage(6);
      msg.setData(data);
      this.activity.handler.sendMessage(msg);
    }
  }
}
