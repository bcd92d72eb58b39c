/*
 * Publishes one person's membership changes as Kafka records, one record per group. Each added
 * group yields a record with value "true" and each removed group one with "false". Both are keyed
 * by the group id's string form and the person's profile id, joined with "@". Sends are
 * asynchronous, and failures only reach the shared callback, which logs them. If no string
 * producer bean exists, the constructor receives null and every publish call returns without
 * sending anything.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.kafka.impl.KafkaTopics;
import de.braretix.onx.migration.business.UserGroupMembershipsImportPublisher;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Collection;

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
 * Publishes imported user group memberships to the user group members topic, in the format the
 * user group member consumer reads: key "groupId@profileId", value "true" (member) or "false".
 * Without a Kafka producer nothing is published.
 */
@Service
@ParametersAreNonnullByDefault
public class KafkaUserGroupMembershipsImportPublisher implements UserGroupMembershipsImportPublisher {

    private static final Logger LOG = LoggerFactory.getLogger(KafkaUserGroupMembershipsImportPublisher.class);

    /**
     * Shared by every send and run when the broker accepts or rejects a record, so a failed
     * publish is logged but never thrown to the caller of publishMemberships.
     */
    private static final Callback LOG_ERROR_CALLBACK = (metadata, exception) -> {
        if (exception != null) {
            LOG.error("Could not publish user group membership", exception);
        }
    };

    private final KafkaCleaningProducer<String, String> _producer;

    @Autowired
    public KafkaUserGroupMembershipsImportPublisher(
            @Nullable @Qualifier("KAFKA_STRING_PRODUCER") final KafkaCleaningProducer<String, String> producer) {
        _producer = producer;
    }

    @Override
    public void publishMemberships(final PersonId personId, final Collection<UserGroupId> added,
            final Collection<UserGroupId> removed) {
        if (_producer == null) {
            return;
        }
        // Added groups are sent before removed ones, so a group present in both collections is
        // sent twice: "true" first, then "false".
        for (final UserGroupId groupId : added) {
            send(groupId, personId, true);
        }
        for (final UserGroupId groupId : removed) {
            send(groupId, personId, false);
        }
    }

    private void send(final UserGroupId groupId, final PersonId personId, final boolean member) {
        _producer.send(new ProducerRecord<>(KafkaTopics.USER_GROUP_MEMBERS_TOPIC,
                groupId + "@" + personId.asProfileId().asString(), Boolean.toString(member)), LOG_ERROR_CALLBACK);
    }
}
