/*
 * Turns each notification into JSON with Jackson and sends it asynchronously to one fixed topic,
 * keyed by the tenant id as a string. A notification without receivers is rejected before anything
 * else. When no producer bean was injected, the notification is logged and dropped. Send failures
 * reach only the error log, through one shared callback.
 */
package de.braretix.notificationclient;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.notificationclient.model.Notification;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Sends notifications as JSON to the notification topic (key: tenant id). Without a Kafka producer
 * notifications are only logged.
 */
@Service
@ParametersAreNonnullByDefault
public class KafkaNotificationProducer implements NotificationProducer {

    public static final String NOTIFICATIONS_TOPIC = "just.notifications";

    private static final Logger LOG = LoggerFactory.getLogger(KafkaNotificationProducer.class);
    /**
     * Runs when the send completes; exception is non-null only on failure, and the error is
     * logged, never passed back to the caller.
     */
    private static final Callback LOG_ERROR_CALLBACK = (metadata, exception) -> {
        if (exception != null) {
            LOG.error("Could not send notification", exception);
        }
    };

    /**
     * With the time module and timestamps disabled, the Instant timestamp is written as an
     * ISO-8601 string instead of a number.
     */
    private final ObjectMapper _objectMapper = new ObjectMapper().registerModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    private final KafkaCleaningProducer<String, String> _producer;

    @Autowired
    public KafkaNotificationProducer(
            @Nullable @Qualifier("KAFKA_STRING_PRODUCER") final KafkaCleaningProducer<String, String> producer) {
        _producer = producer;
    }

    @Override
    public void dispatchNotification(final Notification notification) {
        // Checked before the producer, so a notification without receivers fails even when Kafka
        // is absent.
        if (notification.getReceivers().isEmpty()) {
            throw new AssertionError("Notification without receivers: " + notification);
        }
        if (_producer == null) {
            LOG.warn("Kafka is not configured; notification not sent: {}", notification);
            return;
        }
        final String json;
        try {
            json = _objectMapper.writeValueAsString(notification);
        } catch (final JsonProcessingException e) {
            throw new AssertionError("Notification cannot be written as JSON: " + notification, e);
        }
        // Returns before delivery; the Future is dropped, so the caller learns of no failure.
        _producer.send(new ProducerRecord<>(NOTIFICATIONS_TOPIC, notification.getTenantId().toString(), json),
                LOG_ERROR_CALLBACK);
    }
}
