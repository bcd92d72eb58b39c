/*
 * Builds Kafka producer and consumer settings, and string consumers, on top of
 * KafkaConsumerConfig. Each method first checks isConfigured and returns null when no bootstrap
 * servers are set, so callers must handle null. Each result starts from a fresh
 * defaultConsumerConfig map, so a group id or poll limit added for one consumer does not reach
 * another.
 */
package de.braretix.onx.kafka.impl;

import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerConfig;

import java.util.Properties;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Creates the Kafka clients from {@code kafka.bootstrapServers}; with no servers configured there
 * are none.
 */
@Component
@ParametersAreNonnullByDefault
public class KafkaConfigurationProviderImpl implements KafkaConfigurationProvider {

    private final KafkaConsumerConfig _consumerConfig;

    @Autowired
    public KafkaConfigurationProviderImpl(final KafkaConsumerConfig consumerConfig) {
        _consumerConfig = consumerConfig;
    }

    @Override
    @CheckForNull
    public Properties producerConfig() {
        if (!_consumerConfig.isConfigured()) {
            return null;
        }
        final Properties config = new Properties();
        // Only the bootstrap servers are taken from the consumer defaults. Consumer settings such
        // as auto commit and deserializers are not copied into the producer config.
        config.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG,
                _consumerConfig.defaultConsumerConfig().get(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG));
        // With acks "all", the broker confirms a write only after every in-sync replica has it.
        config.put(ProducerConfig.ACKS_CONFIG, "all");
        return config;
    }

    @Override
    @CheckForNull
    public Properties manualConsumerConfig() {
        if (!_consumerConfig.isConfigured()) {
            return null;
        }
        final Properties config = new Properties();
        // Sets no group id, so the caller assigns partitions itself. The deserializer entries stay
        // ErrorHandlingDeserializer, which needs the delegate class properties set by the caller.
        config.putAll(_consumerConfig.defaultConsumerConfig());
        return config;
    }

    @Override
    @CheckForNull
    public Consumer<String, String> stringConsumer(final String groupId) {
        if (!_consumerConfig.isConfigured()) {
            return null;
        }
        final Properties config = new Properties();
        config.putAll(_consumerConfig.defaultConsumerConfig());
        // Sets the group id, which subscriptions and offset commits need.
        config.put(ConsumerConfig.GROUP_ID_CONFIG, groupId);
        // Passing StringDeserializer instances makes the client ignore the
        // ErrorHandlingDeserializer class entries from the defaults.
        return new KafkaConsumer<>(config, new StringDeserializer(), new StringDeserializer());
    }

    @Override
    @CheckForNull
    public Consumer<String, String> stringConsumer(final String groupId, final int maxPollRecords) {
        if (!_consumerConfig.isConfigured()) {
            return null;
        }
        final Properties config = new Properties();
        config.putAll(_consumerConfig.defaultConsumerConfig());
        config.put(ConsumerConfig.GROUP_ID_CONFIG, groupId);
        // The value is not checked here and goes to the Kafka client as given.
        config.put(ConsumerConfig.MAX_POLL_RECORDS_CONFIG, maxPollRecords);
        return new KafkaConsumer<>(config, new StringDeserializer(), new StringDeserializer());
    }
}
