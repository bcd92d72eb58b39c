package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Suggests parents for an entity.
 */
public interface EntityParentsService {

    /**
     * One page of the entities of the parent types that are suggested as further parents of the
     * entity, given the parents already selected (e.g. entities that are often parents together with
     * them).
     *
     * @param childId the entity; null for an entity being created
     */
    @Nonnull
    ListAndCount<EntityId> suggestEntityParents(@Nullable EntityId childId, @Nonnull Set<EntityType> parentTypes,
            @Nonnull Set<EntityId> selectedParents, int offset, int numberOfResults,
            @Nonnull SearchAuthorizationCheckContext authorizationCheckContext);
}
