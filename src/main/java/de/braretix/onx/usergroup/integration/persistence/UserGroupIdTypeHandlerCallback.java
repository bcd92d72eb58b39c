/*
 * Lets MyBatis turn stored UUID values into UserGroupId objects by giving the shared UUID-based id
 * handler the target class and a factory method.
 */
package de.braretix.onx.usergroup.integration.persistence;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractUUIDBasedIdTypeHandlerCallback;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.UUID;

public class UserGroupIdTypeHandlerCallback extends AbstractUUIDBasedIdTypeHandlerCallback<UserGroupId> {

    public UserGroupIdTypeHandlerCallback() {
        super(UserGroupId.class);
    }

    @Override
    protected UserGroupId createId(UUID uuid) {
        return new UserGroupId(uuid);
    }
}
