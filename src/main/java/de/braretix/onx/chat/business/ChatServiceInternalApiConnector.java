/*
 * Declares the operations callers use to trigger maintenance jobs, run health and version checks,
 * and read or change per-person chat email notification settings on the chat service's internal
 * API.
 */
package de.braretix.onx.chat.business;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ChatServiceInternalApiConnector {

    void publishAllPermissions();

    void clearAndSyncChatNodes();

    void reindexAll();

    void reindexChatsInCommonCore();

    void reindexChatCore();

    void syncDriveChatItems();

    boolean isAvailable();

    void checkHealth();

    /**
     * Declared non-null, so callers can use the returned map without a null check.
     */
    @Nonnull
    Map<PersonId, Boolean> getChatEmailNotificationSettings(Set<PersonId> personIds);

    void enableChatEmailNotifications(PersonId personId);

    void disableChatEmailNotifications(PersonId personId);

    String getVersion();

}
