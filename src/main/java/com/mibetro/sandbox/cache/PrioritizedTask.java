/*
 * Holds a task and the time it was wrapped; run simply delegates, and TimestampComparator orders
 * tasks by that time.
 */
package com.mibetro.sandbox.cache;

/**
 * Wraps a task together with the time it was queued in the TaskQueue.
 */
final class PrioritizedTask implements Runnable {
    private Runnable task;
    long timestamp;
    
    PrioritizedTask(Runnable task) {
        this.timestamp = System.currentTimeMillis();
        this.task = task;
    }

    @Override
    public final void run() {
        task.run();
    }
}
