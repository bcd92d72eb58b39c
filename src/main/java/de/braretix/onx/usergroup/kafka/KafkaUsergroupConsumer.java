/*
 * Listener for group records. A record with no payload removes the group named by its key, and any
 * other record adds or updates the group it carries.
 */
package de.braretix.onx.usergroup.kafka;

import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.usergroup.UserGroupService;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

@Component
public class KafkaUsergroupConsumer {

    private static final Logger LOG = LoggerFactory.getLogger(KafkaUsergroupConsumer.class);
    private final UserGroupService _userGroupService;

    KafkaUsergroupConsumer(UserGroupService userGroupService) {
        _userGroupService = userGroupService;
    }

    @KafkaListener(id = "just.toro.userGroupConsumer", topics = "just.people.userGroup", containerFactory = "userGroupListenerContainerFactory")
    public void listen(@Nonnull @Header("kafka_receivedMessageKey") String key, @Payload(required = false) UserGroup json) {
        try {
            if (json == null) {
                // Only the removal path reads the key. An unparsable key throws IdParseException,
                // which is logged, and the message is skipped instead of failing the listener.
                UserGroupId groupId = UserGroupId.parse(key).orElseThrow(IdParseException::new);
                _userGroupService.removeUserGroup(groupId);
            } else {
                _userGroupService.addOrUpdateUserGroup(json);
            }
        } catch (IdParseException e) {
            LOG.error("Skipping message because key: {} is not a valid UserGroupId.", key);
        }
    }
}
