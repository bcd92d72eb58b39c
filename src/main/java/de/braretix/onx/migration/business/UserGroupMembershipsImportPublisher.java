package de.braretix.onx.migration.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Collection;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Publishes the user group memberships of imported persons to the service that owns the user
 * groups.
 */
@ParametersAreNonnullByDefault
public interface UserGroupMembershipsImportPublisher {

    /**
     * Publishes that the person was added to the groups {@code added} and removed from the groups
     * {@code removed}.
     */
    void publishMemberships(PersonId personId, Collection<UserGroupId> added, Collection<UserGroupId> removed);
}
