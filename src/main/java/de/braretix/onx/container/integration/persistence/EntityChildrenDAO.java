package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * Reads the parent links of entities from the database.
 */
public interface EntityChildrenDAO {

    /**
     * @return the direct children of each of the entities
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, EntityId> getEntityChildren(@Nonnull ImmutableSet<EntityId> parentIds);

    /**
     * @return the direct parents of each of the entities
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, EntityId> getEntityParents(@Nonnull ImmutableSet<EntityId> childIds);
}
