package com.mibetro.sandbox.adapter;

/**
 * Wrapper around a pair of URLs for images that should be loaded.
 * 
 */
final class PendingImageUrls {
  /**
   * URL of the first screenshot.
   */
  String firstUrl;

  /**
   * URL of the second screenshot.
   */
  String secondUrl;

  /**
   * Both URLs start null; a null URL means that slot has no screenshot to load or recycle.
   */
  PendingImageUrls(GalleryAdapter galleryAdapter) {
    super();
    this.owner = galleryAdapter;
  }

  /**
   * Adapter that owns this pair of URLs.
   */
  private GalleryAdapter owner;
}
