// Stand-in server plumbing: reads the Kafka topics the stand-ins consume and sends the records they publish.
package stubserver;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * The stand-ins' link to the broker. Consumed topics are read from their beginning (the stand-ins
 * keep their state in memory and rebuild it at start), without a consumer group; for every
 * partition the offset of the next record to read is kept, as the permission service reports it.
 */
public final class Kafka {

    private static final long REFRESH_MILLIS = 1000;

    private final String _bootstrap;
    private final Map<String, List<Consumer<ConsumerRecord<String, String>>>> _listeners = new ConcurrentHashMap<>();
    private final Map<TopicPartition, Long> _consumed = new ConcurrentHashMap<>();
    private volatile KafkaProducer<String, String> _producer;
    private volatile boolean _refreshNow = true;

    public Kafka(final String bootstrap) {
        _bootstrap = bootstrap;
    }

    /** Registers a listener; call before {@link #start()}. */
    public void listen(final String topic, final Consumer<ConsumerRecord<String, String>> listener) {
        _listeners.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void start() {
        final Thread thread = new Thread(this::consume, "stub-kafka-consumer");
        thread.setDaemon(true);
        thread.start();
    }

    /** The offset of the next record to be read in the partition; 0 before the first. */
    public long consumedOffset(final String topic, final int partition) {
        final TopicPartition tp = new TopicPartition(topic, partition);
        if (!_consumed.containsKey(tp)) {
            _refreshNow = true;
        }
        return _consumed.getOrDefault(tp, 0L);
    }

    /** Sends a record (a null value deletes the key on compacted topics). */
    public Future<RecordMetadata> send(final String topic, final String key, final String value) {
        return producer().send(new ProducerRecord<>(topic, key, value), (meta, e) -> {
            if (e != null) {
                StubServer.log("Kafka: could not send " + key + " to " + topic + ": " + e);
            }
        });
    }

    private synchronized KafkaProducer<String, String> producer() {
        if (_producer == null) {
            final Properties p = new Properties();
            p.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, _bootstrap);
            p.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
            p.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
            p.put(ProducerConfig.ACKS_CONFIG, "all");
            p.put(ProducerConfig.MAX_BLOCK_MS_CONFIG, "5000");
            _producer = new KafkaProducer<>(p);
        }
        return _producer;
    }

    private void consume() {
        final Properties p = new Properties();
        p.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, _bootstrap);
        p.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        p.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        p.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
        p.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        p.put(ConsumerConfig.RECONNECT_BACKOFF_MAX_MS_CONFIG, "5000");
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(p)) {
            final Set<TopicPartition> assigned = new HashSet<>();
            long lastRefresh = 0;
            String lastError = null;
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    if (_refreshNow || System.currentTimeMillis() - lastRefresh > REFRESH_MILLIS) {
                        _refreshNow = false;
                        lastRefresh = System.currentTimeMillis();
                        final Set<TopicPartition> wanted = new HashSet<>();
                        final Map<String, List<PartitionInfo>> topics = consumer.listTopics(Duration.ofSeconds(5));
                        for (final String topic : _listeners.keySet()) {
                            for (final PartitionInfo info : topics.getOrDefault(topic, List.of())) {
                                wanted.add(new TopicPartition(topic, info.partition()));
                            }
                        }
                        if (!wanted.equals(assigned)) {
                            final Set<TopicPartition> added = new HashSet<>(wanted);
                            added.removeAll(assigned);
                            consumer.assign(wanted);
                            consumer.seekToBeginning(added);
                            assigned.clear();
                            assigned.addAll(wanted);
                            for (final TopicPartition tp : added) {
                                _consumed.putIfAbsent(tp, 0L);
                            }
                            StubServer.log("Kafka: reading " + added);
                        }
                    }
                    if (assigned.isEmpty()) {
                        Thread.sleep(500);
                        continue;
                    }
                    for (final ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(100))) {
                        for (final Consumer<ConsumerRecord<String, String>> listener : _listeners.getOrDefault(record.topic(), List.of())) {
                            try {
                                listener.accept(record);
                            } catch (final RuntimeException e) {
                                StubServer.log("Kafka: record " + record.topic() + "/" + record.partition() + "@" + record.offset()
                                        + " not taken: " + e);
                            }
                        }
                        _consumed.put(new TopicPartition(record.topic(), record.partition()), record.offset() + 1);
                    }
                    // an empty partition, or one whose records were compacted away, counts as read up to its position
                    for (final TopicPartition tp : assigned) {
                        final long position = consumer.position(tp, Duration.ofSeconds(1));
                        _consumed.merge(tp, position, Math::max);
                    }
                } catch (final InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (final RuntimeException e) {
                    if (!String.valueOf(e).equals(lastError)) {
                        lastError = String.valueOf(e);
                        StubServer.log("Kafka: " + e);
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (final InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }
}
