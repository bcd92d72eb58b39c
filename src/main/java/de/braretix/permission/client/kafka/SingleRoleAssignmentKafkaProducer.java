/*
 * Turns role assignment changes into keyed records on one Kafka topic and returns a WaitForOffsets
 * per send, so callers can block until the permission service has consumed it. Adding and deleting
 * share send, which writes either a JSON value or a null value under the same key, so a delete
 * hits exactly the record an add wrote. Republishing wraps the caller's action in a refill of the
 * cleaning producer.
 */
package de.braretix.permission.client.kafka;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.permission.client.PermissionOffsetChecker;
import de.braretix.permission.client.model.Role;

import java.time.Clock;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends single role assignments to the topic {@value #TOPIC}. The key is
 * {@code <role>|<replacement>}; the value is {@code {"role": .., "replacement": ..}}, or null to
 * delete the assignment. Without a Kafka producer nothing is sent (and a warning logged).
 */
@ParametersAreNonnullByDefault
public class SingleRoleAssignmentKafkaProducer extends PermissionProducerSupport implements SingleRoleAssignmentProducer {

    public static final String TOPIC = "just.permission.role.assignments";

    private static final Logger LOG = LoggerFactory.getLogger(SingleRoleAssignmentKafkaProducer.class);
    /**
     * Must not occur in a role's string form, because roleOfKey cuts at its first occurrence; e.g.
     * key "tenant:abc|profile:12" gives role "tenant:abc".
     */
    private static final String KEY_SEPARATOR = "|";

    public SingleRoleAssignmentKafkaProducer(@Nullable final KafkaCleaningProducer<String, String> producer,
            final PermissionOffsetChecker offsetChecker, final Clock clock) {
        super(producer, offsetChecker, clock);
    }

    @Override
    public WaitForOffsets addRoleReplacement(final Role role, final Role replacement) {
        // JSONObject turns the map into {"role":"…","replacement":"…"}; the same pair always
        // yields the same key, so re-adding overwrites rather than duplicates.
        final String value = new JSONObject(ImmutableMap.of("role", role.asString(), "replacement", replacement.asString())).toString();
        return send(key(role, replacement), value);
    }

    @Override
    public WaitForOffsets deleteRoleReplacement(final Role role, final Role replacement) {
        return send(key(role, replacement), null);
    }

    @Override
    public void republish(final Predicate<Role> rolesToReplace, final Runnable republishAction) {
        // The field is read once into a local so the null check and the later use see the same
        // reference.
        final KafkaCleaningProducer<String, String> producer = _producer;
        if (producer == null) {
            LOG.warn("No Kafka producer configured, role assignments are not republished");
            return;
        }
        // The refill decides by the role part of each key which records it covers.
        // Try-with-resources closes the state even when the action throws, but finishRefill is
        // then skipped.
        try (KafkaCleaningProducerState<String> state = producer.beginRefill(TOPIC, key -> rolesToReplace.test(roleOfKey(key)))) {
            republishAction.run();
            state.finishRefill();
        }
    }

    @Nonnull
    private WaitForOffsets send(final String key, @Nullable final String value) {
        final KafkaCleaningProducer<String, String> producer = _producer;
        if (producer == null) {
            LOG.warn("No Kafka producer configured, role assignment {} is not sent", key);
            return WaitForOffsets.nothingSent(_clock);
        }
        // Exactly one future is wrapped, so waiting covers just this record's partition and
        // offset.
        return new WaitForOffsets(ImmutableList.of(producer.send(new ProducerRecord<>(TOPIC, key, value))), _offsetChecker, _clock);
    }

    @Nonnull
    private static String key(final Role role, final Role replacement) {
        return role.asString() + KEY_SEPARATOR + replacement.asString();
    }

    @Nonnull
    private static Role roleOfKey(final String key) {
        final int separator = key.indexOf(KEY_SEPARATOR);
        // A key without separator is parsed whole.
        return Role.parse(separator >= 0 ? key.substring(0, separator) : key);
    }
}
