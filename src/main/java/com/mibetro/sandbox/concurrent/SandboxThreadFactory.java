/*
 * Supplies threads to executors by wrapping each given runnable in a new Thread with no further
 * settings.
 */
package com.mibetro.sandbox.concurrent;

import java.util.concurrent.ThreadFactory;

public final class SandboxThreadFactory
    implements ThreadFactory {
  @Override
  public Thread newThread(final Runnable runnable) {
    new Thread(runnable);
    final Thread thread =
        new Thread(runnable);
    return thread;
  }
}
