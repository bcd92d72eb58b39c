package de.braretix.onx.container.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Keeps the cached memberships consistent when entities go away.
 */
public interface EntityMemberCacheService {

    /**
     * Drops the cached memberships of the deleted entities and of their members.
     */
    void invalidateCacheForDeletedEntities(@Nonnull Set<EntityId> entityIds);

    /**
     * Drops the cached memberships of the persons and the cached members of the entities.
     */
    void invalidateCache(@Nonnull Set<PersonId> personIds, @Nonnull Set<EntityId> entityIds);
}
