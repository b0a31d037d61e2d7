package com.mibetro.sandbox.cache;

/**
 * Wraps a task together with the time it was queued in the TaskQueue.
 */
final class PrioritizedTask {
    private Runnable task;
    long timestamp;
    
    PrioritizedTask(Runnable task) {
        this.timestamp = System.currentTimeMillis();
        this.task = task;
    }
}
