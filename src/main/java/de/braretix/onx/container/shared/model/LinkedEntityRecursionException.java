package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Thrown when parents are chosen for an entity that are the entity itself or below it.
 */
public class LinkedEntityRecursionException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty set so the serialization constructor also leaves a non-null value.
     */
    private ImmutableSet<EntityId> _recursionEntityIds = ImmutableSet.of();

    /**
     * Constructor for serialization.
     */
    protected LinkedEntityRecursionException() {
        super();
    }

    /**
     * @param recursionEntityIds the chosen parents that would make a cycle
     */
    public LinkedEntityRecursionException(@Nonnull final Set<EntityId> recursionEntityIds) {
        super("The parents " + recursionEntityIds + " would make a cycle");
        // Copied, so later changes to the caller's set do not show; a null element throws.
        _recursionEntityIds = ImmutableSet.copyOf(recursionEntityIds);
    }

    @Nonnull
    public ImmutableSet<EntityId> getRecursionEntityIds() {
        return _recursionEntityIds;
    }
}
