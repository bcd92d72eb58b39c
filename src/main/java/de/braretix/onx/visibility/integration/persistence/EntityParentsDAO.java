package de.braretix.onx.visibility.integration.persistence;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The transitive parents of entities, kept for the visibility computations: for each entity all
 * entities above it.
 */
public interface EntityParentsDAO {

    /**
     * @return all parents (transitively) of each of the entities; entities without parents have no
     *         entry
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, EntityId> getEntityParents(@Nonnull Set<EntityId> entityIds);

    /**
     * Replaces the stored parents of the entities that are keys of the map by the given ones.
     */
    void setEntityParents(@Nonnull SetMultimap<EntityId, EntityId> parentsByEntity);

    /**
     * Deletes the parent rows of the entities and the rows in which they are parents.
     */
    void deleteParentsAndChildren(@Nonnull Set<EntityId> entityIds);
}
