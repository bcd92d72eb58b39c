package de.braretix.kafka.client;

import java.util.function.Predicate;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A refill of a compacted topic begun by {@link KafkaCleaningProducer#beginRefill(String)}: all
 * current records are sent again, then {@link #finishRefill()} deletes the keys that were not sent.
 *
 * @param <K> type of the keys
 */
@ParametersAreNonnullByDefault
public interface KafkaCleaningProducerState<K> extends AutoCloseable {

    /**
     * Deletes (sends a tombstone for) every key that was in the topic when the refill began, was
     * not sent since and matches the filter given to beginRefill.
     */
    void finishRefill();

    /**
     * Like {@link #finishRefill()}, but deletes only keys that also match {@code keysToClean}.
     */
    void finishRefill(Predicate<? super K> keysToClean);

    /**
     * Ends the refill; keys are only deleted by a finishRefill called before.
     */
    @Override
    void close();
}
