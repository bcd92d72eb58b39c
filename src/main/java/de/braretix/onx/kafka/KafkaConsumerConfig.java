package de.braretix.onx.kafka;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.support.serializer.ErrorHandlingDeserializer;
import org.springframework.stereotype.Component;

/**
 * The settings all consumers of the application share.
 */
@Component
public class KafkaConsumerConfig {

    private final String _bootstrapServers;

    /**
     * Empty by default, so a missing property means Kafka is not configured.
     */
    public KafkaConsumerConfig(@Value("${kafka.bootstrapServers:}") final String bootstrapServers) {
        _bootstrapServers = bootstrapServers;
    }

    /**
     * True if Kafka servers are configured.
     */
    public boolean isConfigured() {
        // A value of only whitespace also counts as not configured.
        return !_bootstrapServers.trim().isEmpty();
    }

    /**
     * Servers, no auto commit, reading from the earliest offset of a new consumer group; keys and values
     * go through Spring Kafka's ErrorHandlingDeserializer, whose delegates a caller names with
     * "spring.deserializer.key/value.delegate.class" (consumers that pass deserializer instances are not
     * affected).
     */
    @Nonnull
    public Map<String, Object> defaultConsumerConfig() {
        // A new map on every call, so callers may add to it.
        final Map<String, Object> config = new HashMap<>();
        config.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, _bootstrapServers);
        // The consumers commit their offsets themselves.
        config.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, false);
        // Applies only while the group has no committed offset.
        config.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        config.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, ErrorHandlingDeserializer.class);
        config.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, ErrorHandlingDeserializer.class);
        return config;
    }
}
