package com.ellebex.toro.account.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityInfo;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Thrown when a person cannot be deleted because he is still the only administrator of entities.
 */
public class StillAdminInEntitiesException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to an empty list, so getEntities is non-null after the protected constructor as
     * well.
     */
    private ImmutableList<EntityInfo> _entities = ImmutableList.of();

    /**
     * Constructor for serialization.
     */
    protected StillAdminInEntitiesException() {
        super();
    }

    /**
     * @param entities the entities the person administrates
     */
    public StillAdminInEntitiesException(@Nonnull final Collection<EntityInfo> entities) {
        super("The person is still administrator of " + entities.size() + " entities");
        // Copied, so later changes to the caller's collection are not seen. A null element makes
        // copyOf throw NullPointerException.
        _entities = ImmutableList.copyOf(entities);
    }

    @Nonnull
    public ImmutableList<EntityInfo> getEntities() {
        return _entities;
    }
}
