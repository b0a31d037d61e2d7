/*
 * Serves as a work queue whose take and poll hand out the most recently added task first. add and
 * offer wrap each Runnable in a PrioritizedTask stamped with the current time. They put it into an
 * internal PriorityBlockingQueue ordered by TimestampComparator, and take, timed poll and clear
 * work on that same queue. Methods not overridden here, such as size or put, still act on the
 * inherited queue.
 */
package com.mibetro.sandbox.cache;

import java.util.Comparator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The task queue used for the download manager.
 */
final class TaskQueue extends LinkedBlockingQueue {

    private PriorityBlockingQueue priorityQueue;
    private DownloadManager manager;
    private Comparator comparator = new TimestampComparator(this);
    
    TaskQueue(DownloadManager manager) {
        super();
        // 20 is only the starting capacity; PriorityBlockingQueue grows without bound, so the
        // timed offer never waits.
        this.priorityQueue = new PriorityBlockingQueue(20, comparator);
        this.manager = manager;
    }

    @Override
    public final boolean add(Object object) {
        Runnable runnable = (Runnable) object;
        
        return priorityQueue.add(new PrioritizedTask(runnable));
    }
    
    @Override
    public final boolean offer(Object object) {
        Runnable runnable = (Runnable) object;
        
        return priorityQueue.offer(new PrioritizedTask(runnable));
    }
    
    @Override
    public final boolean offer(Object object, long time,
                               TimeUnit timeUnit) {
        Runnable runnable = (Runnable) object;
        
        return priorityQueue.offer(new PrioritizedTask(runnable), time, timeUnit);
    }

    // Workers take from the priority queue that add and offer fill.
    @Override
    public final Object take() throws InterruptedException {
        return priorityQueue.take();
    }

    @Override
    public final Object poll(long time, TimeUnit timeUnit) throws InterruptedException {
        return priorityQueue.poll(time, timeUnit);
    }

    @Override
    public final void clear() {
        priorityQueue.clear();
    }
}
