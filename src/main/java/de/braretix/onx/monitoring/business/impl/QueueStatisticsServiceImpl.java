/*
 * Keeps per-queue timing statistics in memory for items leaving a queue. itemsDequeued measures
 * each item's wait as the difference between one clock reading and the item's enqueue timestamp,
 * then folds it into that queue's Statistics. getStatistics combines those totals with the live
 * queue size asked from the owning service. reset discards a queue's totals so that counting
 * restarts on the next dequeue.
 */
package de.braretix.onx.monitoring.business.impl;

import de.braretix.common.clock.Clock;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.monitoring.business.QueueStatisticsService;
import de.braretix.onx.monitoring.business.model.QueueName;
import de.braretix.onx.monitoring.business.model.QueueStatistics;
import de.braretix.onx.searchnew.business.SearchIndexService;
import de.braretix.onx.visibility.business.VisibilityService;

import java.util.HashMap;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link QueueStatisticsService}.
 */
@Service
public class QueueStatisticsServiceImpl implements QueueStatisticsService {

    @Autowired
    private UpdateEventHandler _updateEventHandler;
    @Autowired
    private SearchIndexService _searchIndexService;
    @Autowired
    private VisibilityService _visibilityService;

    @Autowired
    private Clock _clock;

    /**
     * Running counters in milliseconds; all start at zero, which is what an unknown or reset queue
     * reports.
     */
    private static final class Statistics {
        private long _processed = 0L;
        private long _maxTime = 0L;
        private long _minTime = 0L;
        private long _avgTime = 0L;

        public void update(final long timeInQueue) {
            _maxTime = Math.max(_maxTime, timeInQueue);
            // Running mean: the previous total is rebuilt as average times count, the new value is
            // added, and the sum is divided by the new count, truncated to whole milliseconds;
            // e.g. avg 10 over 2 items plus 13 gives (20 + 13) / 3 = 11.
            _avgTime = (long)((double)((_avgTime * _processed) + timeInQueue) / (_processed + 1));
            // Zero stands for no sample yet, so the first sample, or any sample after a recorded
            // zero, becomes the minimum.
            _minTime = _minTime == 0 ? timeInQueue : Math.min(_minTime, timeInQueue);
            _processed += 1;
        }

        @Nonnull
        public QueueStatistics toQueueStatistics(final long currentQueueSize) {
            return new QueueStatistics(_processed, _maxTime, _minTime, _avgTime, currentQueueSize);
        }
    }

    private final HashMap<QueueName, Statistics> _statisticsMap = new HashMap<>();

    /**
     * {@inheritDoc}
     * @see QueueStatisticsService#itemsDequeued(QueueName, java.lang.Iterable)
     */
    @Override
    public void itemsDequeued(final QueueName queueName, final Iterable<DateTime> queuedTimestamps) {
        Statistics statistics = _statisticsMap.get(queueName);
        // Registers the queue on first use, even when the timestamps are empty.
        if (statistics == null) {
            statistics = new Statistics();
            _statisticsMap.put(queueName, statistics);
        }

        // Read once before the loop so every item in the batch is measured against the same
        // instant.
        final DateTime dequeueTime = _clock.now();
        for (DateTime queuedTimestamp : queuedTimestamps) {
            final long timeInQueue = dequeueTime.getMillis() - queuedTimestamp.getMillis();
            statistics.update(timeInQueue);
        }
    }

    /**
     * {@inheritDoc}
     * @see QueueStatisticsService#reset(QueueName)
     */
    @Override
    public void reset(final QueueName queueName) {
        _statisticsMap.remove(queueName);
    }

    /**
     * {@inheritDoc}
     * @see QueueStatisticsService#getStatistics(QueueName)
     */
    @Override
    public QueueStatistics getStatistics(final QueueName queueName) {
        Statistics statistics = _statisticsMap.get(queueName);
        if (statistics == null) {
            // Unknown queues get a throwaway zero Statistics that is not stored, so reading does
            // not register the queue.
            statistics = new Statistics();
        }
        final long size = getCurrentQueueSize(queueName);
        return statistics.toQueueStatistics(size);
    }

    private long getCurrentQueueSize(@Nonnull final QueueName queueName) {
        switch (queueName) {
            case SEARCH_INDEX:
                return _searchIndexService.getQueueSize();
            case UPDATE_EVENT:
                return _updateEventHandler.getQueueSize();
            case ITEM_VISIBILITY:
                return _visibilityService.getQueueSize();
            // Queue names without a backing service report size zero.
            default:
                return 0L;
        }
    }

}
