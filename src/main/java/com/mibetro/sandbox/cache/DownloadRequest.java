/*
 * Holds a download's URI, cache key and a path that starts as null; hashCode uses the key.
 */
package com.mibetro.sandbox.cache;

import android.net.Uri;

final class DownloadRequest {
  @Override
  public final int hashCode() {
    return key.hashCode();
  }
  
  Uri uri;
  String key, path;
  
  public DownloadRequest(Uri uri, String key) {
    this.uri = uri;
    this.key = key;
    path = null;
  }
}
