package com.mibetro.sandbox.adapter;

import android.net.Uri;

import java.util.Observable;
import java.util.Observer;

final class StreamImageObserver
    implements Observer {
  StreamImageObserver(StreamAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * Adapter has data needed to launch task that reads file data into memory.
   */
  private StreamAdapter adapter;

  @Override
  public final void update(Observable observable, Object data) {

    if (data instanceof Uri) {
      String url = ((Uri) data).toString();

      new StreamIconLoader(adapter).execute(new String[] { url });

    }

  }
}
