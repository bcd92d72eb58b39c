package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Functions and predicates over {@link Identifiable}s.
 */
public final class Identifiables {

    private Identifiables() {
        // utility class
    }

    /**
     * @return a function that gives the id of an identifiable; null maps to null
     */
    @Nonnull
    public static <T extends Identifiable<? extends I>, I> Function<T, I> toId() {
        // A null input gives null, so the function also works on lists that contain nulls.
        return new Function<T, I>() {
            @Override
            public I apply(@Nullable final T input) {
                return input != null ? input.getId() : null;
            }
        };
    }

    /**
     * @return a predicate that is true for the identifiables with the given id
     */
    @Nonnull
    public static <T extends Identifiable<?>> Predicate<T> idEquals(@Nullable final Object id) {
        return new Predicate<T>() {
            @Override
            public boolean apply(@Nullable final T input) {
                // A null input never matches; a null id matches inputs whose id is null.
                return input != null && Objects.equal(input.getId(), id);
            }
        };
    }

    /**
     * @return the ids of the identifiables, in their order, without duplicates
     */
    @Nonnull
    /**
     * @return the id of the object, null for null
     */
    @Nullable
    public static <I> I getIdFromNullable(@Nullable final Identifiable<? extends I> identifiable) {
        // Null-tolerant shortcut for a single object.
        return identifiable != null ? identifiable.getId() : null;
    }

    /**
     * Keeps the first position of each id and drops repeats; a null element or a null id throws,
     * as the ImmutableSet builder rejects null.
     */
    public static <I> ImmutableSet<I> toIdSet(@Nonnull final Iterable<? extends Identifiable<? extends I>> identifiables) {
        final ImmutableSet.Builder<I> result = ImmutableSet.builder();
        for (final Identifiable<? extends I> identifiable : identifiables) {
            result.add(identifiable.getId());
        }
        return result.build();
    }
}
