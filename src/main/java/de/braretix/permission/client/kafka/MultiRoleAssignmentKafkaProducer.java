package de.braretix.permission.client.kafka;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.permission.client.PermissionOffsetChecker;

import java.time.Clock;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The producer for assignments of one role to many subjects at once. The platform creates the
 * bean lazily; nothing sends through it yet.
 */
@ParametersAreNonnullByDefault
public class MultiRoleAssignmentKafkaProducer extends PermissionProducerSupport {

    /**
     * There is no state of its own; all three arguments are held by PermissionProducerSupport.
     */
    public MultiRoleAssignmentKafkaProducer(@Nonnull final KafkaCleaningProducer<String, String> producer,
            final PermissionOffsetChecker offsetChecker, final Clock clock) {
        super(producer, offsetChecker, clock);
    }
}
