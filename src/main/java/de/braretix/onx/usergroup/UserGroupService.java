package de.braretix.onx.usergroup;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.usergroup.integration.persistence.UserGroupDAO;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the copy of the user groups of the people service and their members (from Kafka) in the
 * database.
 */
@Service
@ParametersAreNonnullByDefault
public class UserGroupService {

    private final UserGroupDAO _userGroupDAO;

    public UserGroupService(final UserGroupDAO userGroupDAO) {
        _userGroupDAO = userGroupDAO;
    }

    /**
     * Inserts the group or overwrites name, tenant and all-tenant-users flag of the stored one.
     */
    public void addOrUpdateUserGroup(final UserGroup userGroup) {
        // This method is not @Transactional itself; the upsert runs on its own or joins a
        // transaction the caller already holds.
        _userGroupDAO.upsertUserGroup(userGroup);
    }

    public void removeUserGroup(final UserGroupId userGroupId) {
        _userGroupDAO.deleteUserGroup(userGroupId);
    }

    /**
     * Adds every (group, person) pair; pairs already stored are left alone.
     */
    @Transactional
    public void addUserGroupMemberships(final ImmutableSetMultimap<UserGroupId, PersonId> memberships) {
        // One DAO call per (group, person) pair. @Transactional makes the whole batch commit or
        // roll back together, so a failure partway leaves no partial set of memberships.
        memberships.forEach(_userGroupDAO::insertUserGroupMember);
    }

    /**
     * Removes every (group, person) pair; absent pairs are ignored.
     */
    @Transactional
    public void removeUserGroupMemberships(final ImmutableSetMultimap<UserGroupId, PersonId> memberships) {
        // Same all-or-nothing rule as for adding. An empty multimap makes no DAO call.
        memberships.forEach(_userGroupDAO::deleteUserGroupMember);
    }
}
