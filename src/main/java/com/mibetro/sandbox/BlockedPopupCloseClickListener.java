/*
 * On click, broadcasts the restart action with the blocked package's name, then removes the popup
 * overlay. The popupShown flag is cleared first and guards removeView, so a view that is already
 * gone is not removed twice.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

final class BlockedPopupCloseClickListener
  implements View.OnClickListener
{
  private BlockedPopupService service;

  BlockedPopupCloseClickListener(BlockedPopupService service)
  {
    this.service = service;
  }

  @Override
  public final void onClick(View view)
  {
    Intent restartIntent = new Intent("com.mibetro.sandbox.RESTART_SANDBOX_APP");
    restartIntent.putExtra("package_name", this.service.packageName);
    this.service.serviceContext.sendBroadcast(restartIntent);
    if (this.service.popupShown)
    {
      this.service.popupShown = false;
      this.service.windowManager.removeView(this.service.popupView);
    }
  }
}
