/*
 * Hands the Kafka producer, offset checker and clock to the shared producer base and adds no
 * behaviour of its own; the PermissionItemProducer interface it implements declares no methods, so
 * instances only carry that state.
 */
package de.braretix.permission.client.kafka;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.permission.client.PermissionOffsetChecker;

import java.time.Clock;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The Kafka implementation of {@link PermissionItemProducer}.
 */
@ParametersAreNonnullByDefault
public class PermissionItemKafkaProducer extends PermissionProducerSupport implements PermissionItemProducer {

    public PermissionItemKafkaProducer(@Nonnull final KafkaCleaningProducer<String, String> producer,
            final PermissionOffsetChecker offsetChecker, final Clock clock) {
        super(producer, offsetChecker, clock);
    }
}
