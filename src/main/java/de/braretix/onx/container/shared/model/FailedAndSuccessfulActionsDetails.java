package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.SetMultimap;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * {@link FailedAndSuccessfulActions} with details of the result for each item the action succeeded
 * for.
 *
 * @param <I> the type of the item ids
 * @param <D> the type of the details
 */
public class FailedAndSuccessfulActionsDetails<I extends ItemId, D> extends FailedAndSuccessfulActions<I> {

    private static final long serialVersionUID = 1L;

    private ImmutableMap<I, D> _details = ImmutableMap.of();

    /**
     * Constructor for serialization.
     */
    protected FailedAndSuccessfulActionsDetails() {
        // For serialization
    }

    /**
     * The successful ids are exactly the keys of the details, in the map's order, so no item can
     * succeed without details.
     */
    private FailedAndSuccessfulActionsDetails(@Nonnull final ImmutableMap<I, D> details, @Nonnull final ImmutableMultimap<I, String> errorMessages) {
        // a set of its own: the key set view of the map cannot be sent over GWT RPC
        super(ImmutableSet.<I>builder().addAll(details.keySet()).build(), errorMessages);
        _details = details;
    }

    /**
     * @return a builder of a result
     */
    @Nonnull
    public static <I extends ItemId, D> Builder<I, D> getBuilder() {
        return new Builder<I, D>();
    }

    /**
     * @return the details of the items the action succeeded for
     */
    @Nonnull
    public ImmutableMap<I, D> getDetails() {
        return _details;
    }

    /**
     * Collects the results item by item.
     */
    public static final class Builder<I extends ItemId, D> {

        /**
         * The linked collections keep the order in which items were added, and the copies made in
         * build keep it too.
         */
        private final Map<I, D> _details = new LinkedHashMap<I, D>();
        /**
         * A set multimap drops a repeated identical message for an item; different messages all
         * stay.
         */
        private final SetMultimap<I, String> _errorMessages = LinkedHashMultimap.create();

        private Builder() {
            // see getBuilder()
        }

        /**
         * Records the success for the item with its details; a later call for the item replaces
         * them.
         */
        @Nonnull
        public Builder<I, D> addDetails(@Nonnull final I id, @Nonnull final D details) {
            // Map.put: a second call for the same id replaces the earlier details.
            _details.put(id, details);
            return this;
        }

        /**
         * Records a failure message for the item.
         */
        @Nonnull
        public Builder<I, D> addErrorMessage(@Nonnull final I id, @Nonnull final String message) {
            // Adding an error does not remove earlier details for the id, so an item can appear as
            // both success and failure.
            _errorMessages.put(id, message);
            return this;
        }

        @Nonnull
        public FailedAndSuccessfulActionsDetails<I, D> build() {
            // Copies both collections, so the builder can be used further without changing a
            // result already built.
            return new FailedAndSuccessfulActionsDetails<I, D>(ImmutableMap.copyOf(_details), ImmutableMultimap.copyOf(_errorMessages));
        }
    }
}
