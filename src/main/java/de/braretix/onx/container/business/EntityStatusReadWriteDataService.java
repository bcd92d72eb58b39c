package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.integration.persistence.model.DBEntityStatus;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The version status defined for the entity types (cached per type).
 */
public interface EntityStatusReadWriteDataService {

    /**
     * The status of the entity type, in their order.
     */
    @Nonnull
    ImmutableSet<EntityStatus> getStatusForEntityType(@Nonnull EntityType entityType);

    /**
     * The status of the entity types, by type.
     */
    @Nonnull
    ImmutableSetMultimap<EntityType, EntityStatus> getStatusForEntityTypes(@Nonnull Set<EntityType> entityTypes);

    /**
     * The status with the given ids; unknown ids are missing in the result.
     */
    @Nonnull
    ImmutableMap<EntityStatusId, EntityStatus> getStatusByIds(@Nonnull Set<EntityStatusId> statusIds);

    /**
     * Stores a new status; its id is set on the given object.
     */
    void insertStatus(@Nonnull DBEntityStatus status);

    /**
     * Takes a set of ids, unlike insertStatus, which takes the stored object. Versions still in
     * one of these status can be moved to another status with updateStatusOfVersionsWithStatus of
     * the version data service.
     */
    void deleteStatus(@Nonnull Set<EntityStatusId> statusIds);
}
