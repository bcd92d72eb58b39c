/*
 * A mutable record of a user group that belongs to one tenant and may be flagged as the group
 * holding all of that tenant's users. Jackson builds it through the annotated constructor. Callers
 * change it later through the setters. toString renders every field for logging.
 */
package de.braretix.onx.usergroup.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UserGroup
{
    private UserGroupId _groupId;

    private String _name;

    private TenantId _tenantId;

    private boolean _isAllTenantUsersGroup;

    /**
     * Jackson deserializes through this constructor and treats all four properties as required. A
     * payload missing isAllTenantUsersGroup is rejected instead of silently defaulting to false.
     */
    @JsonCreator
    public UserGroup(
        @JsonProperty(value = "groupId", required = true) UserGroupId groupId,
        @JsonProperty(value = "name", required = true) String name,
        @JsonProperty(value = "tenantId", required = true) TenantId tenantId,
        @JsonProperty(value = "isAllTenantUsersGroup", required = true) boolean isAllTenantUsersGroup)
    {
        _name = name;
        _groupId = groupId;
        _tenantId = tenantId;
        _isAllTenantUsersGroup = isAllTenantUsersGroup;
    }

    @Nonnull
    public UserGroupId getGroupId()
    {
        return _groupId;
    }

    public void setGroupId(UserGroupId groupId)
    {
        _groupId = groupId;
    }

    @Nonnull
    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    @Nonnull
    public TenantId getTenantId()
    {
        return _tenantId;
    }

    public void setTenantId(TenantId tenantId)
    {
        _tenantId = tenantId;
    }

    /**
     * Jackson derives the JSON property name "isAllTenantUsersGroup" from this getter's name. That
     * matches the creator parameter, so serialized output can be read back.
     */
    public boolean getIsAllTenantUsersGroup()
    {
        return _isAllTenantUsersGroup;
    }

    public void setIsAllTenantUsersGroup(boolean isAllTenantUsersGroup)
    {
        _isAllTenantUsersGroup = isAllTenantUsersGroup;
    }

    @Override
    public String toString()
    {
        // All four fields are included, so a group id shows in its prefixed text form such as
        // "USER_GROUP,<uuid>".
        return MoreObjects.toStringHelper(this).add("groupId", _groupId).add("name", _name).add("tenantId", _tenantId)
                .add("isAllTenantUsersGroup", _isAllTenantUsersGroup).toString();
    }
}
