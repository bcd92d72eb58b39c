package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Thrown when a person cannot lose a role (or be deleted) because he is the administrator of entities.
 */
public class AdminRoleForEntitiesException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * The default is empty, so an instance made by the serialization constructor still returns a
     * non-null set.
     */
    private ImmutableSet<EntityId> _entityIds = ImmutableSet.of();

    /**
     * Constructor for serialization.
     */
    protected AdminRoleForEntitiesException() {
        super();
    }

    /**
     * @param entityIds the entities the person administrates
     */
    public AdminRoleForEntitiesException(@Nonnull final Set<EntityId> entityIds) {
        // The message lists the ids as given, before they are copied.
        super("The person is administrator of " + entityIds);
        // The copy keeps later changes to the caller's set out of this exception; Guava's copyOf
        // rejects null elements.
        _entityIds = ImmutableSet.copyOf(entityIds);
    }

    @Nonnull
    public ImmutableSet<EntityId> getEntityIds() {
        return _entityIds;
    }
}
