/*
 * Broadcasts the restart action with an empty package name and removes the popup overlay if it is
 * still shown, clearing popupShown so a later click does not remove the view again.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

final class BlockedPopupDismissClickListener
  implements View.OnClickListener
{
  private BlockedPopupService service;

  BlockedPopupDismissClickListener(BlockedPopupService service)
  {
    this.service = service;
  }

  @Override
  public final void onClick(View view)
  {
    Intent restartIntent = new Intent("com.mibetro.sandbox.RESTART_SANDBOX_APP");
    // LaunchAppReceiver skips the launch when package_name is empty, so this only closes the
    // blocked state.
    restartIntent.putExtra("package_name", "");
    this.service.serviceContext.sendBroadcast(restartIntent);
    if (this.service.popupShown)
    {
      this.service.popupShown = false;
      this.service.windowManager.removeView(this.service.popupView);
    }
  }
}
