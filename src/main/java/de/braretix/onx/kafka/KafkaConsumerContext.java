package de.braretix.onx.kafka;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Context of one processed batch of an {@link AbstractKafkaConsumer}.
 */
@FunctionalInterface
@ParametersAreNonnullByDefault
public interface KafkaConsumerContext {

    /**
     * Runs the callback after the database transaction and the offset commit of the batch
     * succeeded; it is not run if the batch fails.
     */
    void afterCommit(Runnable callback);
}
