/*
 * Posted as a Runnable rather than tied to a click, this performs the dismiss action: it
 * broadcasts the restart action with an empty package name and removes the popup if it is still
 * shown.
 */
package com.mibetro.sandbox;

import android.content.Intent;

final class BlockedPopupRestartTask
  implements Runnable
{
  private BlockedPopupService service;

  BlockedPopupRestartTask(BlockedPopupService service)
  {
    this.service = service;
  }

  @Override
  public final void run()
  {
    Intent restartIntent = new Intent("com.mibetro.sandbox.RESTART_SANDBOX_APP");
    restartIntent.putExtra("package_name", "");
    this.service.serviceContext.sendBroadcast(restartIntent);
    if (this.service.popupShown)
    {
      this.service.popupShown = false;
      this.service.windowManager.removeView(this.service.popupView);
    }
  }
}
