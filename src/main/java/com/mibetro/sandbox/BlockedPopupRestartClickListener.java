/*
 * Asks for the blocked package to be started again by broadcasting its name, then takes down the
 * popup overlay. The popupShown check guards removeView against a view another path already
 * removed.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

final class BlockedPopupRestartClickListener
  implements View.OnClickListener
{
  private BlockedPopupService service;

  BlockedPopupRestartClickListener(BlockedPopupService service)
  {
    this.service = service;
  }

  @Override
  public final void onClick(View view)
  {
    Intent restartIntent = new Intent("com.mibetro.sandbox.RESTART_SANDBOX_APP");
    // Receivers that read package_name, such as LaunchAppReceiver, use this value to launch the
    // app again.
    restartIntent.putExtra("package_name", this.service.packageName);
    this.service.serviceContext.sendBroadcast(restartIntent);
    if (this.service.popupShown)
    {
      this.service.popupShown = false;
      this.service.windowManager.removeView(this.service.popupView);
    }
  }
}
