package com.mibetro.sandbox;

import android.content.Intent;

/**
 * Sends an empty package name, which closes the blocked popup without relaunching any app.
 */
final class BlockedPopupRestartTask
  implements Runnable
{
  private BlockedPopupService service;

  BlockedPopupRestartTask(BlockedPopupService paramBlockedPopupService)
  {
    this.service = paramBlockedPopupService;
  }

  @Override
  public final void run()
  {
    Intent localIntent = new Intent("com.mibetro.sandbox.RESTART_SANDBOX_APP");
    localIntent.putExtra("package_name", "");
    this.service.serviceContext.sendBroadcast(localIntent);
    if (this.service.popupShown)
    {
      this.service.popupShown = false;
      this.service.windowManager.removeView(this.service.popupView);
    }
  }
}
