/*
 * Immutable record of an entity's type, its name and its new set of parent ids for a
 * parents-changed message. It is built within this package and read through getters.
 */
package de.braretix.connect.api.workstream.converter;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Companion object for {@code ENTITY_PARENTS_CHANGED} messages
 */
@ParametersAreNonnullByDefault
public class EntityParentsChangedData {
    private final String _entityType;
    private final String _entityName;
    /**
     * An ImmutableSet holds no duplicates and cannot be changed, so the getter can hand out this
     * same instance without copying it.
     */
    private final ImmutableSet<EntityId> _newParents;

    EntityParentsChangedData(String entityType, String entityName, ImmutableSet<EntityId> newParents) {
        super();
        _entityType = entityType;
        _entityName = entityName;
        _newParents = newParents;
    }

    @Nonnull
    public String getEntityType() {
        return _entityType;
    }

    @Nonnull
    public String getEntityName() {
        return _entityName;
    }

    @Nonnull
    public ImmutableSet<EntityId> getNewParents() {
        return _newParents;
    }
}
