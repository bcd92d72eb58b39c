package de.braretix.onx.container.business;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Read access to the stored entities (cached where it pays off).
 */
public interface EntityReadDataService {

    /**
     * The stored entities with the given ids, as they are in the database (no dynamic attributes
     * or status applied). Ids without an entity are missing in the result. Every call returns new
     * objects, so a caller may change them.
     */
    @Nonnull
    ImmutableMap<EntityId, DBEntity> getEntitiesByIds(@Nonnull Set<EntityId> entityIds);

    /**
     * The ids of all entities of the given types, by type.
     */
    @Nonnull
    ImmutableSetMultimap<EntityType, EntityId> getIdsByTypes(@Nonnull Set<EntityType> entityTypes);

    /**
     * The last drive change version stored for each of the given entities; absent when the entity
     * has none yet. Ids without an entity are missing in the result.
     */
    @Nonnull
    Map<EntityId, Optional<Integer>> getLastDriveChangeVersions(@Nonnull Set<EntityId> entityIds);
}
