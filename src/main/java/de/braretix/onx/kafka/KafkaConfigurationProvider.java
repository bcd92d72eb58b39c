package de.braretix.onx.kafka;

import java.util.Properties;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.Consumer;

/**
 * Creates the Kafka clients of the application; everything is null while Kafka is not configured.
 */
@ParametersAreNonnullByDefault
public interface KafkaConfigurationProvider {

    /**
     * Configuration of producers, null if Kafka is not configured.
     */
    @CheckForNull
    Properties producerConfig();

    /**
     * Configuration of consumers without consumer group that are assigned partitions by hand.
     */
    @CheckForNull
    Properties manualConsumerConfig();

    /**
     * A consumer of string keys and values in the consumer group, null if Kafka is not configured.
     */
    @CheckForNull
    Consumer<String, String> stringConsumer(String groupId);

    /**
     * Like {@link #stringConsumer(String)}, reading at most {@code maxPollRecords} records a poll.
     */
    @CheckForNull
    Consumer<String, String> stringConsumer(String groupId, int maxPollRecords);
}
