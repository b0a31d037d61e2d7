/*
 * Orders PrioritizedTasks newest first for TaskQueue.
 */
package com.mibetro.sandbox.cache;

import java.util.Comparator;

/**
 * Compares the timestamp of two tasks and prioritizes them.
 */
final class TimestampComparator implements Comparator {

    private TaskQueue queue;
    
    TimestampComparator(TaskQueue queue) {
        this.queue = queue;
    }

    @Override
    public final int compare(Object object1,
                             Object object2) {
        PrioritizedTask first = (PrioritizedTask) object1;
        PrioritizedTask second = (PrioritizedTask) object2;
        
        Long ts1 = first.timestamp;
        Long ts2 = second.timestamp;
        // The order is reversed: for stamps 1000 and 2000, compare returns 1, so 2000 sorts first
        // and is taken first.
        return ts2.compareTo(ts1);
    }
}
