package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMembership;
import de.braretix.onx.container.shared.model.RoleOrInheritedRole;

import javax.annotation.Nonnull;

/**
 * The administrators of an entity as the member views list them.
 */
public interface EntityMembershipInfoService {

    /**
     * @return the administrators and co-administrators of the entity by their role, and the
     *         inherited ones by the kind of inheritance; persons the user may not see are secret
     */
    @Nonnull
    ImmutableListMultimap<RoleOrInheritedRole, EntityMembership> getAllEntityAdmins(@Nonnull EntityId entityId,
            @Nonnull AuthorizationCheckContextWithUserId authorizationContext);
}
