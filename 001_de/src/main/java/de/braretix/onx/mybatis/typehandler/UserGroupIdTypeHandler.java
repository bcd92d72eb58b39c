package de.braretix.onx.mybatis.typehandler;

import de.braretix.onx.usergroup.model.UserGroupId;

/**
 * Maps {@link UserGroupId} to a UUID column.
 */
public class UserGroupIdTypeHandler extends AbstractUuidIdTypeHandler<UserGroupId> {

    public UserGroupIdTypeHandler() {
        super(UserGroupId::new, UserGroupId::getId);
    }
}
