package de.braretix.onx.scim.kafka;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.kafka.impl.KafkaTopics;
import de.braretix.onx.scim.model.ScimFieldMapping;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Publishes the current SCIM field mapping of a tenant to the import service, keyed by the tenant.
 * Without a Kafka producer nothing is published.
 */
@Component
public class ScimFieldMappingProducer {

    private static final Logger LOG = LoggerFactory.getLogger(ScimFieldMappingProducer.class);

    @Nullable
    private final KafkaCleaningProducer<String, String> _producer;
    private final JucoObjectMapper _objectMapper;

    @Autowired
    public ScimFieldMappingProducer(@Nullable @Qualifier("KAFKA_STRING_PRODUCER") final KafkaCleaningProducer<String, String> producer,
            final JucoObjectMapper objectMapper) {
        _producer = producer;
        _objectMapper = objectMapper;
    }

    public void publish(@Nonnull final TenantId tenantId, @Nonnull final ScimFieldMapping mapping) {
        final KafkaCleaningProducer<String, String> producer = _producer;
        // Without a producer the mapping is dropped with only a warning; it is not queued for
        // later.
        if (producer == null) {
            LOG.warn("No Kafka producer configured, the field mapping of {} is not published", tenantId);
            return;
        }
        try {
            // The key is the tenant id string, so every version of one tenant's mapping goes to
            // the same Kafka partition, in send order. The value is the mapping as JSON.
            producer.send(new ProducerRecord<>(KafkaTopics.SCIM_FIELD_MAPPING_TOPIC, tenantId.asString(),
                    _objectMapper.writeValueAsString(mapping)));
        } catch (final JsonProcessingException e) {
            // A serialization failure is logged and swallowed, so the caller is not told that the
            // mapping went unpublished.
            LOG.error("Could not publish the field mapping of {}", tenantId, e);
        }
    }
}
