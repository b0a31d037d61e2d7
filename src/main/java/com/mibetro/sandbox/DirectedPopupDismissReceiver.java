/*
 * Removes the directed popup overlay when its broadcast arrives. The popupShown flag is cleared
 * first and guards removeView, so repeated broadcasts after the view is gone do nothing.
 */
package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DirectedPopupDismissReceiver
  extends BroadcastReceiver
{
  private DirectedPopupService service;

  DirectedPopupDismissReceiver(DirectedPopupService service)
  {
    this.service = service;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    if (this.service.popupShown)
    {
      this.service.popupShown = false;
      this.service.windowManager.removeView(this.service.popupView);
    }
  }
}
