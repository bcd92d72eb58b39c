/*
 * Contract for storing and reading mappings from string origin ids to the ItemIds of their
 * migrated counterparts.
 */
package de.braretix.onx.migration.integration.persistence;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MigratedItemDAO {

    void insertMigrations(Map<String, ? extends ItemId> migrations);

    @Nonnull
    <T> ImmutableMap<T, ItemId> getMigrationsByIds(Set<String> itemIds);
}
