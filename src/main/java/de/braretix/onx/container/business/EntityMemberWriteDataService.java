package de.braretix.onx.container.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Writes memberships of entities.
 */
public interface EntityMemberWriteDataService {

    /**
     * Drops the cached memberships of the persons and of the entities.
     */
    void invalidateCache(@Nonnull Set<PersonId> personIds, @Nonnull Set<EntityId> entityIds);
}
