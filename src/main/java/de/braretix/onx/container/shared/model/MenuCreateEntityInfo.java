package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableSet;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * The entity types the user may create from the menu, and the entity preselected as parent.
 */
public class MenuCreateEntityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private ImmutableSet<EntityType> _allowedEntityTypes;

    private EntityId _defaultEntityId;

    /**
     * Leaves the set null; isEmpty handles that.
     */
    protected MenuCreateEntityInfo() {
        // for GWT serialization
    }

    public MenuCreateEntityInfo(final ImmutableSet<EntityType> allowedEntityTypes, @Nullable final EntityId defaultEntityId) {
        // Stored as given; the set is immutable, so no copy is needed.
        _allowedEntityTypes = allowedEntityTypes;
        _defaultEntityId = defaultEntityId;
    }

    public ImmutableSet<EntityType> getAllowedEntityTypes() {
        return _allowedEntityTypes;
    }

    @Nullable
    public EntityId getDefaultEntityId() {
        return _defaultEntityId;
    }

    /**
     * True when no entity type may be created.
     */
    public boolean isEmpty() {
        // A null set, as after the serialization constructor, counts as empty.
        return _allowedEntityTypes == null || _allowedEntityTypes.isEmpty();
    }
}
