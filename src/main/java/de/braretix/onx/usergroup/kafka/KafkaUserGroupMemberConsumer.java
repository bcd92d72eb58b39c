/*
 * Batch Kafka listener that turns membership records into adds and removes. Each key is expected
 * as a group id, then '@', then a profile id, and the value is a boolean string. Records are first
 * collected in a table keyed by group and person, so when a pair appears several times in one
 * batch, only its last record counts. The table is then split into two multimaps, which are handed
 * to UserGroupService with adds before removes.
 */
package de.braretix.onx.usergroup.kafka;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Table;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.usergroup.UserGroupService;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.stereotype.Component;

@Component
@ParametersAreNonnullByDefault
public class KafkaUserGroupMemberConsumer {

  private static final Logger LOG = LoggerFactory.getLogger(KafkaUserGroupMemberConsumer.class);
  private final UserGroupService _userGroupService;

  @Autowired
  public KafkaUserGroupMemberConsumer(UserGroupService userGroupService) {
    _userGroupService = userGroupService;
  }

  @KafkaListener(
      id = "just.toro.userGroupMemberConsumer",
      topics = "just.people.userGroupMembers",
      containerFactory = "userGroupMemberListenerContainerFactory")
  public void listen(ConsumerRecords<String, String> records) {
    Table<UserGroupId, PersonId, Boolean> userGroupMemberships = HashBasedTable.create();
    records.forEach(
        record -> {
          try {
            final String key = record.key();
            // Keys with no '@' are logged as a warning and skipped rather than treated as errors.
            int indexOfAt = key.indexOf('@');
            if (indexOfAt == -1) {
              LOG.warn(String.format("Unable to parse record key '%s'. This might be okay as the key format has been changed. Skip this record.", key));
              return;
            }

            Optional<UserGroupId> groupId = UserGroupId.parse(key.substring(0, indexOfAt));
            ProfileId profileId = ProfileId.parse(key.substring(indexOfAt + 1));

            // Text on either side of '@' that fails to parse becomes an IdParseException. The
            // catch below logs it, so only this record is dropped.
            if (profileId == null || groupId.isEmpty()) {
              throw new IdParseException(String.format("Unable to parse record key '%s'", key));
            }

            PersonId personId = profileId.asPersonId();
            // Only a value equal to "true", ignoring case, marks membership; null, "false" or
            // anything else such as "yes" marks removal. For example, key "g@p" with "TRUE"
            // followed by null in the same batch ends as a removal.
            userGroupMemberships.put(
                groupId.get(),
                personId,
                record.value() != null && Boolean.parseBoolean(record.value()));
          } catch (IdParseException exp) {
            LOG.error(String.format(
                "Failed to update user group membership with key '%s' and value '%s'. Skip this record.",
                record.key(), record.value()), exp);
          }
        });

    ImmutableSetMultimap.Builder<UserGroupId, PersonId> membersToAdd = ImmutableSetMultimap.builder();
    ImmutableSetMultimap.Builder<UserGroupId, PersonId> membersToRemove =
        ImmutableSetMultimap.builder();
    userGroupMemberships
        .cellSet()
        .forEach(
            cell -> {
              UserGroupId userGroupId = cell.getRowKey();
              PersonId personId = cell.getColumnKey();
              if (userGroupId == null || personId == null) {
                return;
              }
              // Each pair holds one value in the table, so it lands in exactly one of the two
              // multimaps.
              if (cell.getValue() != null && cell.getValue()) {
                membersToAdd.put(userGroupId, personId);
              } else {
                membersToRemove.put(userGroupId, personId);
              }
            });

    // Both service calls run for every batch, even when a multimap is empty.
    _userGroupService.addUserGroupMemberships(membersToAdd.build());
    _userGroupService.removeUserGroupMemberships(membersToRemove.build());
  }
}
