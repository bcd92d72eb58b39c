/*
 * Immutable snapshot of the waiting times and the size of one queue, filled once by its
 * constructor and readable only through toString.
 */
package de.braretix.onx.monitoring.business.model;

import com.google.common.base.MoreObjects;

/**
 * The waiting times (in milliseconds) of the items processed from a queue, and its current size.
 */
public final class QueueStatistics {

    private final long _processed;
    private final long _maxTime;
    private final long _minTime;
    private final long _avgTime;
    private final long _currentQueueSize;

    /**
     * Values are stored as given; the three times are in milliseconds, while processed and
     * currentQueueSize are counts of items.
     */
    public QueueStatistics(final long processed, final long maxTime, final long minTime, final long avgTime,
            final long currentQueueSize) {
        _processed = processed;
        _maxTime = maxTime;
        _minTime = minTime;
        _avgTime = avgTime;
        _currentQueueSize = currentQueueSize;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("processed", _processed)
                .add("maxTime", _maxTime)
                .add("minTime", _minTime)
                .add("avgTime", _avgTime)
                .add("currentQueueSize", _currentQueueSize)
                .toString();
    }
}
