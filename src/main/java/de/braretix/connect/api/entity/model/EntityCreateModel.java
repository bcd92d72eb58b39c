/*
 * Carries the input needed to create an entity: a name, a type string and the profile that becomes
 * its admin, all three passed to the constructor. An optional set of parent entity ids can be
 * attached afterwards through the setter, and it is the only mutable part.
 */
package de.braretix.connect.api.entity.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Bean class for entity creation
 */
public class EntityCreateModel {

    private final String _name;

    private final String _entityType;

    private final ProfileId _adminId;

    /**
     * Not final and null until setParentEntityIds runs, so getParentEntityIds returns null, not an
     * empty set, when no parents were given.
     */
    private ImmutableSet<EntityId> _parentEntityIds;

    /**
     * The three keys are marked required for Jackson, which checks required creator properties
     * when it reads JSON.
     */
    @JsonCreator
    @ParametersAreNonnullByDefault
    public EntityCreateModel(@JsonProperty(value = "name", required = true) final String name,
                             @JsonProperty(value = "entityType", required = true) final String entityType,
                             @JsonProperty(value = "adminId", required = true) final ProfileId adminId) {
        _name = name;
        _entityType = entityType;
        _adminId = adminId;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public String getEntityType() {
        return _entityType;
    }

    @Nonnull
    public ProfileId getAdminId() {
        return _adminId;
    }

    @CheckForNull
    public ImmutableSet<EntityId> getParentEntityIds() {
        return _parentEntityIds;
    }

    public void setParentEntityIds(@Nonnull final Set<EntityId> parentEntityIds) {
        // ImmutableSet.copyOf stores its own set, so later changes to the caller's set do not show
        // here; duplicates collapse, and a null set or null element throws NullPointerException.
        _parentEntityIds = ImmutableSet.copyOf(parentEntityIds);
    }
}
