package com.mibetro.sandbox.adapter;

import android.net.Uri;

final class DelayedImageLoad
    implements Runnable {
  /**
   * Stores URL of item to be loaded.
   */
  private final String url;

  /**
   * Owner provides access to manager that handles disk image caching.
   */
  private StreamAdapter adapter;

  @Override
  public final void run() {
    adapter.manager.download(Uri.parse(url));
  }

  DelayedImageLoad(StreamAdapter adapter, String iconUrl) {
    super();
    this.adapter = adapter;
    url = iconUrl;
  }
}
