package de.braretix.onx.migration.business.mapper.commands;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Helpers for {@link SetCommand}s.
 */
@ParametersAreNonnullByDefault
public final class SetCommands {

    /**
     * Saves every value, also null and empty ones, so existing values are cleared.
     */
    private static final Predicate<Object> SAVE_ALL = value -> true;

    /**
     * Saves only values that are not null and not empty strings.
     */
    private static final Predicate<Object> SAVE_NON_EMPTY = value -> value != null
            && !(value instanceof String && ((String) value).trim().isEmpty());

    private SetCommands() {
    }

    /**
     * The first value as string, or null if there is none.
     */
    @CheckForNull
    public static String getSingleString(final List<Object> values) {
        // An empty list gives null.
        return toString(Iterables.getFirst(values, null));
    }

    /**
     * All non-null values as strings.
     */
    @Nonnull
    public static ImmutableList<String> getMultipleString(final List<Object> values) {
        // Nulls are dropped and empty strings kept, so ["a", null, ""] gives ["a", ""].
        return values.stream().map(SetCommands::toString).filter(Objects::nonNull)
                .collect(ImmutableList.toImmutableList());
    }

    /**
     * Decides whether an imported value is written: when synchronizing every value is written (an
     * empty value clears the field), otherwise only non-empty values.
     */
    @Nonnull
    public static Predicate<Object> getSaveValuePredicate(final boolean synchronize) {
        // Returns shared stateless instances.
        return synchronize ? SAVE_ALL : SAVE_NON_EMPTY;
    }

    @CheckForNull
    private static String toString(@Nullable final Object value) {
        if (value == null) {
            return null;
        }
        // Byte arrays are decoded as UTF-8, because their toString shows only type and hash.
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return value.toString();
    }
}
