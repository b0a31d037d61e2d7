package com.mibetro.sandbox.cache;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Key based local file store.
 */
public interface FileStore {
  /**
   * Stores the given stream under the given key.
   */
  public void put(final String key, final InputStream in);
  
  /**
   * Indicates if a file is stored under the given key.
   */
  public boolean contains(final String key);
  
  /**
   * Returns an open stream for the given key.
   */
  public InputStream open(final String key) throws FileNotFoundException;
  
  /**
   * Clears this store.
   */
  public void clear();
}
