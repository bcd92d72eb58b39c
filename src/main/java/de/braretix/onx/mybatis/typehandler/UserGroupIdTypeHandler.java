/*
 * Maps UserGroupId through the shared UUID handler; its only job is to wrap each UUID read from
 * the database into a UserGroupId.
 */
package de.braretix.onx.mybatis.typehandler;

import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.UUID;

import org.apache.ibatis.type.MappedTypes;

/**
 * Maps {@link UserGroupId} (a uuid column).
 */
@MappedTypes(UserGroupId.class)
public class UserGroupIdTypeHandler extends AbstractUUIDBasedIdTypeHandler<UserGroupId> {

    @Override
    protected UserGroupId createId(final UUID uuid) {
        return new UserGroupId(uuid);
    }
}
