package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An {@link EntityMember} together with the type of the entity, for the memberships of a person.
 */
public class EntityMemberWithEntityType extends EntityMember {

    private static final long serialVersionUID = 1L;

    private EntityType _entityType;

    /**
     * For serialization and the persistence layer.
     */
    public EntityMemberWithEntityType() {
        // For serialization
    }

    /**
     * Adds the entity type to the fields of EntityMember. The no-argument constructor and the
     * setter let serialization and persistence fill it instead.
     */
    public EntityMemberWithEntityType(@Nonnull final EntityId entityId, @Nonnull final EntityType entityType,
            @Nonnull final PersonId personId, @Nonnull final Set<EntityMemberRole> roles, @Nullable final InheritsRole inheritsRole) {
        super(entityId, personId, roles, inheritsRole);
        _entityType = entityType;
    }

    /**
     * Null for an object built by the no-argument constructor until the setter is called.
     */
    public EntityType getEntityType() {
        return _entityType;
    }

    public void setEntityType(final EntityType entityType) {
        _entityType = entityType;
    }
}
