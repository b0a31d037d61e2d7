/*
 * Decides how to answer a block broadcast using the sandbox_block_mode preference, which is stored
 * as a string. Mode 1 brings the sandbox straight to front. In any other mode, an all_clear extra
 * dismisses the directed popup, and any other intent shows the popup, but only while the activity
 * is not resumed.
 */
package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SandboxBlockReceiver
  extends BroadcastReceiver
{
  private SandboxActivity activity;

  SandboxBlockReceiver(SandboxActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    // The default "0" puts an unset preference on the popup path.
    if (Integer.valueOf(this.activity.prefs.getString(this.activity.getString(R.string.sandbox_block_mode_key), "0")).intValue() == 1)
      SandboxActivity.bringToFront(context, intent);
    else if (intent.hasExtra("all_clear"))
      SandboxActivity.dismissDirectedPopup(context);
    else if (!SandboxActivity.resumed)
      SandboxActivity.showDirectedPopup(context, intent);
  }
}
