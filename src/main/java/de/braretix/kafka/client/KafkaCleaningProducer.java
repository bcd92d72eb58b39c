package de.braretix.kafka.client;

import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Producer;

/**
 * A Kafka producer that can refill a compacted topic: keys not sent again during the refill are
 * deleted afterwards.
 *
 * @param <K> type of the keys
 * @param <V> type of the values
 */
@ParametersAreNonnullByDefault
public interface KafkaCleaningProducer<K, V> extends Producer<K, V> {

    /**
     * Begins a refill of the topic; every key currently in the topic may be deleted by
     * {@link KafkaCleaningProducerState#finishRefill()}.
     */
    @Nonnull
    KafkaCleaningProducerState<K> beginRefill(String topic);

    /**
     * Begins a refill of the topic; only keys matching {@code keysToClean} may be deleted.
     */
    @Nonnull
    KafkaCleaningProducerState<K> beginRefill(String topic, Predicate<? super K> keysToClean);
}
