package de.braretix.permission.client.kafka;

import com.google.common.collect.ImmutableList;

import de.braretix.permission.client.PermissionOffsetChecker;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.TopicPartition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The records sent to the permission service by one call. {@link #waitForOffsets()} blocks until
 * the service has consumed them, so that a following request sees the change.
 */
public final class WaitForOffsets {

    private static final Logger LOG = LoggerFactory.getLogger(WaitForOffsets.class);

    static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(30);
    private static final long POLL_INTERVAL_MILLIS = 100;

    private final ImmutableList<Future<RecordMetadata>> _sentRecords;
    private final PermissionOffsetChecker _offsetChecker;
    private final Clock _clock;

    WaitForOffsets(@Nonnull final List<Future<RecordMetadata>> sentRecords, @Nullable final PermissionOffsetChecker offsetChecker,
            @Nonnull final Clock clock) {
        // Copied so that later changes to the caller's list do not change what is waited for.
        _sentRecords = ImmutableList.copyOf(sentRecords);
        _offsetChecker = offsetChecker;
        _clock = clock;
    }

    /**
     * @return an instance with nothing to wait for, e.g. when Kafka is not configured
     */
    @Nonnull
    static WaitForOffsets nothingSent(@Nonnull final Clock clock) {
        return new WaitForOffsets(ImmutableList.of(), null, clock);
    }

    /**
     * Waits (at most 30 seconds) until the permission service has consumed every sent record.
     *
     * @return true if all records were consumed in time; false on timeout or failure (logged)
     */
    public boolean waitForOffsets() {
        // The deadline is fixed once per call, so the 30 seconds cover all records together; a
        // slow first record leaves less time for the ones after it.
        final Instant deadline = _clock.instant().plus(DEFAULT_TIMEOUT);
        for (final Future<RecordMetadata> sent : _sentRecords) {
            final RecordMetadata metadata;
            try {
                // This blocks without a timeout until the send is acknowledged; the deadline is
                // only checked while polling the consumer offset.
                metadata = sent.get();
            } catch (final ExecutionException e) {
                LOG.error("Sending a record to the permission service failed", e);
                return false;
            } catch (final InterruptedException e) {
                // Restores the interrupt flag so that callers further up still see the
                // interruption.
                Thread.currentThread().interrupt();
                return false;
            }
            if (!waitFor(new TopicPartition(metadata.topic(), metadata.partition()), metadata.offset(), deadline)) {
                return false;
            }
        }
        return true;
    }

    private boolean waitFor(final TopicPartition topicPartition, final long offset, final Instant deadline) {
        try {
            // nothingSent passes a null checker only together with an empty list, so that instance
            // never reaches this loop.
            while (!_offsetChecker.isConsumed(topicPartition, offset)) {
                // The check runs after isConsumed, so a record consumed right at the deadline
                // still counts; at 100 ms per poll, one call makes about 300 checks at most.
                if (_clock.instant().isAfter(deadline)) {
                    LOG.warn("The permission service did not consume offset {} of {} in time", offset, topicPartition);
                    return false;
                }
                Thread.sleep(POLL_INTERVAL_MILLIS);
            }
            return true;
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (final RuntimeException e) {
            LOG.warn("Could not check the offsets of the permission service", e);
            return false;
        }
    }
}
