package com.ellebex.superoperty.container;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A comma-separated list of search filter type names (like ALL, PROFILES, ENTITY_GROUP); names are
 * upper-cased and must consist of letters, digits and underscores.
 */
public class FilterTypeCollectionConverter extends CollectionConverter {

    /**
     * Checked after upper-casing: "entity_group" becomes ENTITY_GROUP, "entity-group" is rejected.
     */
    private static final Pattern FILTER_TYPE_NAME = Pattern.compile("[A-Z0-9_]+");

    @Override
    @Nonnull
    public Object convertToObject(@Nullable final String value) {
        final ImmutableList.Builder<String> names = ImmutableList.builder();
        // The parent has already split and trimmed, so blanks and empty entries never reach the
        // check.
        for (final Object name : (Collection<?>) super.convertToObject(value)) {
            // Locale.ROOT keeps the result independent of the default locale.
            final String upperCase = name.toString().toUpperCase(Locale.ROOT);
            if (!FILTER_TYPE_NAME.matcher(upperCase).matches()) {
                throw new IllegalArgumentException("Invalid filter type " + name);
            }
            names.add(upperCase);
        }
        return names.build();
    }
}
