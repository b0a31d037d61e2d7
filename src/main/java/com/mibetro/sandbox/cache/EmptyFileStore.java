package com.mibetro.sandbox.cache;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Simple implementation of a no-op {@code Filestore} to prevent us from having to "if/else" on the existence of a {@code FileStore} in
 * {@code ResourceCache}.
 */
public final class EmptyFileStore implements FileStore {
  public final void clear() {
    // do nothing
  }
  
  public final void put(String key, InputStream in) {
    // do nothing
  }
  
  public final boolean contains(final String key) {
    return false;
  }
  
  public final InputStream open(final String key) throws FileNotFoundException {
    throw new FileNotFoundException();
  }
}
