package de.braretix.permission.client.kafka;

import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.PostConstruct;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Publishes permission configurations (per item type the JSON of its permission rules) to the
 * topic {@value #TOPIC} when the bean starts, keyed by the item type. Without a Kafka producer
 * nothing is published.
 */
public abstract class PermissionConfigProducer {

    public static final String TOPIC = "just.permission.config";

    private static final Logger LOG = LoggerFactory.getLogger(PermissionConfigProducer.class);

    @Nullable
    private final Producer<String, String> _producer;

    protected PermissionConfigProducer(@Nullable final Producer<String, String> producer) {
        _producer = producer;
    }

    /**
     * @return per item type the JSON of its permission configuration
     */
    @Nonnull
    public abstract ImmutableMap<String, String> getConfig() throws PermissionConfigNotAvailableException;

    /**
     * Sends the configuration of every item type.
     */
    @PostConstruct
    public void publish() {
        // A local copy lets the null check cover the nullable field for the null analysis.
        final Producer<String, String> producer = _producer;
        if (producer == null) {
            LOG.warn("No Kafka producer configured, the permission configuration is not published");
            return;
        }
        try {
            // Producer.send is asynchronous and its results are not awaited, so failures of single
            // records are not reported here.
            getConfig().forEach((type, config) -> producer.send(new ProducerRecord<>(TOPIC, type, config)));
        } catch (final PermissionConfigNotAvailableException e) {
            LOG.error("The permission configuration could not be published", e);
        }
    }
}
