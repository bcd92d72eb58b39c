package de.braretix.onx.visibility.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.Nonnull;

/**
 * Writes the data the visibility computations produce: the parents of entities and the roles that
 * may see each item.
 */
public interface VisibilityWriteDataService {

    /**
     * Replaces the stored parents of the entities that are keys of the map.
     */
    void setEntityParents(@Nonnull ImmutableSetMultimap<EntityId, EntityId> parentsByEntity);

    /**
     * Deletes the parent data of deleted entities.
     */
    void deleteParentsAndChildren(@Nonnull ImmutableSet<EntityId> entityIds);

    /**
     * Replaces the roles that may see the items.
     *
     * @param itemIdsAndOriginType the items, each with the type of the item its visibility comes
     *        from
     * @param rolesPerItem the names of the roles that may see each item
     */
    void setItemRoleVisibilities(@Nonnull ImmutableMap<GlobalId, String> itemIdsAndOriginType,
            @Nonnull ImmutableSetMultimap<GlobalId, String> rolesPerItem);
}
