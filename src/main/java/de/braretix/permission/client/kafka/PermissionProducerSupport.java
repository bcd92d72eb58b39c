package de.braretix.permission.client.kafka;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.permission.client.PermissionOffsetChecker;

import java.time.Clock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * What the Kafka producers of the permission client share: the producer (null when Kafka is not
 * configured), the offset checker and the clock.
 */
abstract class PermissionProducerSupport {

    /**
     * This is null when Kafka is not configured, so subclasses must check it before every send.
     */
    @Nullable
    protected final KafkaCleaningProducer<String, String> _producer;
    @Nonnull
    protected final PermissionOffsetChecker _offsetChecker;
    @Nonnull
    protected final Clock _clock;

    /**
     * Package-private, so only the producers in this package can extend it.
     */
    PermissionProducerSupport(@Nullable final KafkaCleaningProducer<String, String> producer,
            @Nonnull final PermissionOffsetChecker offsetChecker, @Nonnull final Clock clock) {
        _producer = producer;
        _offsetChecker = offsetChecker;
        _clock = clock;
    }
}
