/*
 * Wraps a Kafka producer and records the key of every record sent to a topic that is being
 * refilled. beginRefill reads the live keys of each partition of the topic, using one consumer per
 * partition from the factory, then registers a RefillState in a shared concurrent set. Each send
 * adds its key to every registered state for the record's topic. finishRefill sends a tombstone
 * for each key that existed at the start, was not sent since and passes both filters, then flushes
 * and unregisters the state; close only unregisters it. The other Producer methods forward to the
 * wrapped producer.
 */
package de.braretix.kafka.client;

import com.google.common.collect.ImmutableList;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerGroupMetadata;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.Metric;
import org.apache.kafka.common.MetricName;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link KafkaCleaningProducer} over a Kafka producer. To begin a refill the keys of the topic are
 * read with consumers (one a partition) created by the given factory.
 *
 * @param <K> type of the keys
 * @param <V> type of the values
 */
@ParametersAreNonnullByDefault
public class KafkaCleaningProducerImpl<K, V> implements KafkaCleaningProducer<K, V> {

    private static final Logger LOG = LoggerFactory.getLogger(KafkaCleaningProducerImpl.class);
    /**
     * Bounds a single poll only; readKeys keeps polling until the partition's end offset is
     * reached, so this is no limit on the whole read.
     */
    private static final Duration POLL_TIMEOUT = Duration.ofSeconds(1);

    private final Producer<K, V> _delegate;
    private final Function<TopicPartition, Consumer<K, ?>> _consumerFactory;
    /**
     * Active refills, shared by sending threads and refill calls, hence a concurrent set; states
     * keep identity equality, so each removes only itself.
     */
    private final Set<RefillState> _refills = ConcurrentHashMap.newKeySet();

    public KafkaCleaningProducerImpl(final Producer<K, V> delegate,
            final Function<TopicPartition, Consumer<K, ?>> consumerFactory) {
        _delegate = delegate;
        _consumerFactory = consumerFactory;
    }

    /**
     * A consumer with string keys, assigned to the partition, that reads the values as bytes.
     */
    @Nonnull
    public static Consumer<String, ?> createStringConsumer(final TopicPartition topicPartition,
            final Properties consumerConfig) {
        // Copies the settings so the caller's Properties stay unchanged.
        final Properties config = new Properties();
        config.putAll(consumerConfig);
        // The consumer is assigned a partition instead of joining a group, so the group id is
        // dropped and offsets are never committed.
        config.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
        config.remove(ConsumerConfig.GROUP_ID_CONFIG);
        final KafkaConsumer<String, byte[]> consumer =
                new KafkaConsumer<>(config, new StringDeserializer(), new ByteArrayDeserializer());
        consumer.assign(ImmutableList.of(topicPartition));
        return consumer;
    }

    @Override
    public KafkaCleaningProducerState<K> beginRefill(final String topic) {
        return beginRefill(topic, key -> true);
    }

    @Override
    public KafkaCleaningProducerState<K> beginRefill(final String topic, final Predicate<? super K> keysToClean) {
        // Keys are read before the state is registered; only sends made after the add below are
        // recorded for this refill.
        final Set<K> existingKeys = readKeys(topic);
        LOG.info("Begin refill of topic {} with {} existing keys.", topic, existingKeys.size());
        final RefillState state = new RefillState(topic, existingKeys, keysToClean);
        _refills.add(state);
        return state;
    }

    /**
     * The keys of the topic whose last record is no tombstone.
     */
    @Nonnull
    private Set<K> readKeys(final String topic) {
        final Set<K> keys = new HashSet<>();
        for (final PartitionInfo partition : _delegate.partitionsFor(topic)) {
            final TopicPartition topicPartition = new TopicPartition(topic, partition.partition());
            // Each partition gets its own consumer, closed once that partition is read.
            try (Consumer<K, ?> consumer = _consumerFactory.apply(topicPartition)) {
                consumer.seekToBeginning(ImmutableList.of(topicPartition));
                // The end offset is taken once; the loop stops when the position reaches it, so
                // records written later are not read. Example: end 3 with records (a,x), (b,y),
                // (a,null) leaves only b.
                final long end = consumer.endOffsets(ImmutableList.of(topicPartition)).get(topicPartition);
                while (consumer.position(topicPartition) < end) {
                    for (final ConsumerRecord<K, ?> record : consumer.poll(POLL_TIMEOUT)) {
                        // A tombstone removes its key and a later value adds it back, so each key
                        // ends in the state of its last record.
                        if (record.value() == null) {
                            keys.remove(record.key());
                        } else {
                            keys.add(record.key());
                        }
                    }
                }
            }
        }
        return keys;
    }

    private void registerSent(final ProducerRecord<K, V> record) {
        for (final RefillState state : _refills) {
            // Only the topic is matched; the key is added even if the refill's filter would never
            // delete it.
            if (state._topic.equals(record.topic())) {
                state._sentKeys.add(record.key());
            }
        }
    }

    @Override
    public Future<RecordMetadata> send(final ProducerRecord<K, V> record) {
        registerSent(record);
        return _delegate.send(record);
    }

    @Override
    public Future<RecordMetadata> send(final ProducerRecord<K, V> record, @Nullable final Callback callback) {
        registerSent(record);
        return _delegate.send(record, callback);
    }

    /**
     * From here on the methods forward unchanged; only the two send methods record keys.
     */
    @Override
    public void initTransactions() {
        _delegate.initTransactions();
    }

    @Override
    public void beginTransaction() {
        _delegate.beginTransaction();
    }

    @Override
    @Deprecated
    public void sendOffsetsToTransaction(final Map<TopicPartition, OffsetAndMetadata> offsets,
            final String consumerGroupId) {
        _delegate.sendOffsetsToTransaction(offsets, consumerGroupId);
    }

    @Override
    public void sendOffsetsToTransaction(final Map<TopicPartition, OffsetAndMetadata> offsets,
            final ConsumerGroupMetadata groupMetadata) {
        _delegate.sendOffsetsToTransaction(offsets, groupMetadata);
    }

    @Override
    public void commitTransaction() {
        _delegate.commitTransaction();
    }

    @Override
    public void abortTransaction() {
        _delegate.abortTransaction();
    }

    @Override
    public void flush() {
        _delegate.flush();
    }

    @Override
    public List<PartitionInfo> partitionsFor(final String topic) {
        return _delegate.partitionsFor(topic);
    }

    @Override
    public Map<MetricName, ? extends Metric> metrics() {
        return _delegate.metrics();
    }

    @Override
    public void close() {
        _delegate.close();
    }

    @Override
    public void close(final Duration timeout) {
        _delegate.close(timeout);
    }

    /**
     * One refill of one topic: the keys live at its start, the filter from beginRefill, and the
     * keys sent since, which registerSent fills from other threads.
     */
    private final class RefillState implements KafkaCleaningProducerState<K> {

        private final String _topic;
        private final Set<K> _existingKeys;
        private final Predicate<? super K> _keysToClean;
        private final Set<K> _sentKeys = ConcurrentHashMap.newKeySet();

        RefillState(final String topic, final Set<K> existingKeys, final Predicate<? super K> keysToClean) {
            _topic = topic;
            _existingKeys = existingKeys;
            _keysToClean = keysToClean;
        }

        @Override
        public void finishRefill() {
            finishRefill(key -> true);
        }

        @Override
        public void finishRefill(final Predicate<? super K> keysToClean) {
            int deleted = 0;
            for (final K key : _existingKeys) {
                // Null keys are skipped, and a key is deleted only if both filters accept it.
                // Example: existing {a,b,c}, sent {a}, a finish filter rejecting c: only b gets a
                // tombstone and deleted is 1.
                if (key != null && !_sentKeys.contains(key) && _keysToClean.test(key) && keysToClean.test(key)) {
                    // Sent through the delegate, not this.send, so the tombstones are not recorded
                    // as sent keys of any refill.
                    _delegate.send(new ProducerRecord<>(_topic, key, null));
                    deleted++;
                }
            }
            // Waits until the tombstones are sent before logging and unregistering.
            _delegate.flush();
            LOG.info("Finished refill of topic {}: deleted {} keys.", _topic, deleted);
            _refills.remove(this);
        }

        @Override
        public void close() {
            // Unregisters without sending any tombstone.
            _refills.remove(this);
        }
    }
}
