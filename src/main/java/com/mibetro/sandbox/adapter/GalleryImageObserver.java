package com.mibetro.sandbox.adapter;

import android.net.Uri;

import java.util.Observable;
import java.util.Observer;

/**
 * Observer waits for notifications of images being cached. Only images that have a registered
 * image view are decoded.
 * 
 */
final class GalleryImageObserver
    implements Observer {
  /**
   * Kept so the observer can check the adapter's waiting image views and start decode tasks for
   * it.
   */
  private GalleryAdapter gallery;

  GalleryImageObserver(GalleryAdapter galleryAdapter) {
    gallery = galleryAdapter;
  }

  /**
   * Only Uri notifications are handled; anything else passed by the cache is ignored.
   */
  @Override
  public final void update(Observable observable, Object data) {
    if (data instanceof Uri) {
      String urlData = ((Uri) data).toString();
      // A cached image is decoded only when some view is waiting for that URL.
      if (gallery.imageViews.get(urlData) != null) {
        new IconDecodeTask(gallery).execute(urlData);
      }
    }
  }
}
