/*
 * Relays data-manager events to the owner's callback handler. Both message codes send the same
 * empty message, owner.notifyWhat, so the listener cannot tell them apart.
 */
package com.mibetro.sandbox.data;

import android.os.Handler;
import android.os.Message;

final class DataHandler
    extends Handler {

  private SandboxDataManager owner;

  DataHandler(SandboxDataManager owner) {
    this.owner = owner;
  }

  static final int DATA_MODEL_CHANGED = 0;
  static final int LOADED_EXHAUSTED   = 1;

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case DATA_MODEL_CHANGED:
        owner.callbackHandler.sendEmptyMessage(owner.notifyWhat);
        break;
      case LOADED_EXHAUSTED:
        owner.callbackHandler.sendEmptyMessage(owner.notifyWhat);
        break;
    }
  }
}
