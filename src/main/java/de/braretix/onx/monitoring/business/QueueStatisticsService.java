package de.braretix.onx.monitoring.business;

import de.braretix.onx.monitoring.business.model.QueueName;
import de.braretix.onx.monitoring.business.model.QueueStatistics;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * Measures how long the items of the processing queues wait until they are processed.
 */
public interface QueueStatisticsService {

    /**
     * Records items taken from the queue.
     *
     * @param queuedTimestamps when each item was put into the queue
     */
    void itemsDequeued(@Nonnull QueueName queueName, @Nonnull Iterable<DateTime> queuedTimestamps);

    /**
     * Starts the statistics of the queue again from zero.
     */
    void reset(@Nonnull QueueName queueName);

    /**
     * @return the statistics since the start or the last reset, with the current size of the queue
     */
    @Nonnull
    QueueStatistics getStatistics(@Nonnull QueueName queueName);
}
