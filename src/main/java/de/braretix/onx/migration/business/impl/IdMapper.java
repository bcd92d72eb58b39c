package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Maps an external key (e.g. a group name of the import source) to internal ids.
 *
 * @param <T> type of the internal ids
 */
@ParametersAreNonnullByDefault
public interface IdMapper<T> {

    /**
     * The internal ids of an external key, empty if the key is not mapped.
     */
    @Nonnull
    ImmutableSet<T> getIdsByExternalKeys(String key);
}
