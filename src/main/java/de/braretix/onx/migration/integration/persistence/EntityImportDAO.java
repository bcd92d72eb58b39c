package de.braretix.onx.migration.integration.persistence;

import de.braretix.onx.container.shared.model.EntityId;

import java.util.Collection;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The mapping of the ids of imported entities to their ids in the import source.
 *
 * @param <T> type of the external ids
 */
@ParametersAreNonnullByDefault
public interface EntityImportDAO<T> {

    /**
     * Links one imported entity to its id in the import source.
     */
    void insertIdMapping(EntityId entityId, T externalId);

    /**
     * Null when no mapping exists for the external id.
     */
    @CheckForNull
    EntityId getInternalId(T externalId);

    /**
     * External id to internal id, for the external ids that are mapped.
     */
    @Nonnull
    Map<T, EntityId> getInternalIds(Collection<T> externalIds);

    /**
     * Null when the internal id has no mapping, for example for an entity that was not imported.
     */
    @CheckForNull
    T getExternalId(EntityId internalId);
}
