package de.braretix.onx.person.business;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.kafka.impl.KafkaTopics;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Sends the roles persons hold to the roles topic: static roles, and roles on items (e.g. being a
 * member of an entity or a contact of a profile). The key is {@code <person>|<role>|<item>}; the
 * value is {@code {"person": .., "role": .., "item": ..}}, or null for a withdrawn role. Without a
 * Kafka producer nothing is sent.
 */
@Component
public class JustRolesKafkaProducer {

    private static final Logger LOG = LoggerFactory.getLogger(JustRolesKafkaProducer.class);

    @Nullable
    private final KafkaCleaningProducer<String, String> _producer;

    @Autowired
    public JustRolesKafkaProducer(@Nullable @Qualifier("KAFKA_STRING_PRODUCER") final KafkaCleaningProducer<String, String> producer) {
        _producer = producer;
    }

    /**
     * Starts a refill of the roles topic: roles not sent again before the state's finishRefill()
     * are removed from the topic.
     *
     * @return the refill state; null if no refill can be started (e.g. Kafka is not configured)
     */
    @CheckForNull
    public KafkaCleaningProducerState<String> beginRefill() {
        final KafkaCleaningProducer<String, String> producer = _producer;
        if (producer == null) {
            LOG.warn("No Kafka producer configured, the roles topic is not refilled");
            return null;
        }
        return producer.beginRefill(KafkaTopics.ROLES_TOPIC);
    }

    /**
     * Publishes that the person holds the role, on the item or (for a null item) as a static role.
     */
    public void publishRole(@Nonnull final PersonId person, @Nonnull final String role, @Nullable final ItemId item) {
        final JSONObject value = new JSONObject();
        value.put("person", person.getId());
        value.put("role", role);
        // JSONObject.NULL writes the item as JSON null; putting a Java null would remove the key
        // instead.
        value.put("item", item != null ? item.asString() : JSONObject.NULL);
        send(key(person, role, item), value.toString());
    }

    /**
     * Publishes that the person no longer holds the role.
     */
    public void withdrawRole(@Nonnull final PersonId person, @Nonnull final String role, @Nullable final ItemId item) {
        // The null value sent under the same key as publishRole marks the role withdrawn, so both
        // must build the key with key().
        send(key(person, role, item), null);
    }

    private void send(final String key, @Nullable final String value) {
        final KafkaCleaningProducer<String, String> producer = _producer;
        if (producer != null) {
            // Without a producer nothing is sent and nothing is logged, unlike beginRefill, which
            // logs a warning.
            producer.send(new ProducerRecord<>(KafkaTopics.ROLES_TOPIC, key, value));
        }
    }

    @Nonnull
    private static String key(final PersonId person, final String role, @Nullable final ItemId item) {
        // A static role ends in an empty item part: person 42 with role admin gives "42|admin|".
        return person.getId() + "|" + role + "|" + (item != null ? item.asString() : "");
    }
}
