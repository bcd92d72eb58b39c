package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.server.model.EntityDynamicAttribute;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The stored values of the dynamic attributes of entities.
 */
public interface EntityDynamicAttributeDAO {

    /**
     * The attributes of the entities with all their values (in their order), by entity.
     */
    @Nonnull
    ImmutableListMultimap<EntityId, EntityDynamicAttribute> getDynamicAttributesForEntities(@Nonnull Set<EntityId> entityIds);

    /**
     * The entities having one of the values in one of the attributes.
     */
    @Nonnull
    ImmutableSet<EntityId> getEntityIdsWithDynamicAttributes(@Nonnull Set<DynamicAttributeId> attributeIds,
            @Nonnull Set<String> values);

    /**
     * Deletes the values of the given attributes of the entity.
     */
    void deleteAttributesForEntity(@Nonnull EntityId entityId, @Nonnull Set<DynamicAttributeId> attributeIds);

    /**
     * Stores the values of the attributes.
     */
    void insertAttributes(@Nonnull List<EntityDynamicAttribute> attributes);
}
