package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * The result of an action done on several items: the items it succeeded for and the error messages
 * of the items it failed for.
 *
 * @param <I> the type of the item ids
 */
public class FailedAndSuccessfulActions<I extends ItemId> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both start empty, so an instance from the serialization constructor gives empty collections
     * rather than null.
     */
    private ImmutableSet<I> _successfullyProcessedObjects = ImmutableSet.of();
    private ImmutableMultimap<I, String> _errorMessages = ImmutableMultimap.of();

    /**
     * Constructor for serialization.
     */
    protected FailedAndSuccessfulActions() {
        // For serialization
    }

    /**
     * Stored without a copy. Nothing here keeps an id out of both the successes and the errors.
     */
    protected FailedAndSuccessfulActions(@Nonnull final ImmutableSet<I> successfullyProcessedObjects,
            @Nonnull final ImmutableMultimap<I, String> errorMessages) {
        _successfullyProcessedObjects = successfullyProcessedObjects;
        _errorMessages = errorMessages;
    }

    @Nonnull
    public ImmutableSet<I> getSuccessfullyProcessedObjects() {
        return _successfullyProcessedObjects;
    }

    /**
     * @return the localized error messages of the items the action failed for
     */
    @Nonnull
    public ImmutableMultimap<I, String> getErrorMessages() {
        // A multimap, so an item can have several messages.
        return _errorMessages;
    }
}
