/*
 * Runnable whose run returns at once; MibetroApi.startBackgroundTask runs it on a new thread.
 */
package com.mibetro.sandbox.service;

final class EmptyTask implements Runnable {

    /**
     * This task does nothing
     */
    @Override
    public final void run() {
        return;
    }

}
