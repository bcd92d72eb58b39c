package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.directory.Attributes;

/**
 * Extracts values of one attribute from an LDAP entry.
 *
 * @param <T> type of the values
 */
@ParametersAreNonnullByDefault
public interface LDAPValueExtractor<T> {

    /**
     * Name of the attribute the values are read from.
     */
    @Nonnull
    String getAttributeFieldName();

    /**
     * The values of the entry, empty if it has none.
     */
    @Nonnull
    ImmutableSet<T> getValues(Attributes attributes);
}
