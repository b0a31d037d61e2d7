/*
 * Observer that relays every update it receives to its ResourceCache owner, marking the owner
 * changed so the notification goes out.
 */
package com.mibetro.sandbox.cache;

import java.util.Observable;
import java.util.Observer;

final class ChangeForwarder implements Observer {
  private ResourceCache owner;
  
  ChangeForwarder(ResourceCache owner) {
    this.owner = owner;
  }
  
  public final void update(Observable observable, Object data) {
    owner.setChanged();
    owner.notifyObservers(data);
  }
}
