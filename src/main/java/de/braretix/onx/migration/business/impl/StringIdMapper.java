package de.braretix.onx.migration.business.impl;

import java.util.Collection;

/**
 * Maps external values to the configured strings, e.g. the role names of a CSV column to person roles.
 */
public class StringIdMapper extends AbstractIdMapper<String> {

    @Override
    protected Collection<String> createValuesFromStrings(final Collection<String> strings) {
        // The strings already have the target type, so they are returned unchanged.
        return strings;
    }
}
