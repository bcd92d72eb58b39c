/*
 * Persistence facade over UserGroupMapper for user groups and their members. Each method forwards
 * to one mapper statement. upsertUserGroup first splits a UserGroup into its id, name, tenant and
 * all-tenant-users flag.
 */
package de.braretix.onx.usergroup.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class UserGroupDAO {

    private final UserGroupMapper _userGroupMapper;

    public UserGroupDAO(UserGroupMapper userGroupMapper) {
        _userGroupMapper = userGroupMapper;
    }

    /**
     * Returns null when no row has this id, since a single-row MyBatis select yields null when
     * nothing matches.
     */
    public UserGroup findUserGroup(UserGroupId userGroupId) {
        return _userGroupMapper.getUserGroupById(userGroupId);
    }

    public void upsertUserGroup(UserGroup group) {
        _userGroupMapper.upsertUserGroup(
                group.getGroupId(), group.getName(), group.getTenantId(), group.getIsAllTenantUsersGroup());
    }

    public void deleteUserGroup(UserGroupId groupId) {
        _userGroupMapper.deleteUserGroup(groupId);
    }

    /**
     * The annotation holds because MyBatis returns an empty collection, not null, when no member
     * rows match.
     */
    @Nonnull
    public Set<PersonId> getUserGroupMembers(Set<UserGroupId> userGroupIds) {
        return _userGroupMapper.getUserGroupMembers(userGroupIds);
    }

    public void insertUserGroupMember(UserGroupId groupId, PersonId personId) {
        _userGroupMapper.insertUserGroupMember(groupId, personId);
    }

    public void deleteUserGroupMember(UserGroupId groupId, PersonId personId) {
        _userGroupMapper.deleteUserGroupMember(groupId, personId);
    }
}
