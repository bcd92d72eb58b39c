package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.integration.persistence.model.DBEntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The version status defined for the entity types.
 */
public interface EntityStatusDAO {

    /**
     * The status of the given entity types, in their order.
     */
    @Nonnull
    ImmutableList<DBEntityStatus> getStatusForEntityTypes(@Nonnull Set<EntityType> entityTypes);

    /**
     * The status with the given ids.
     */
    @Nonnull
    ImmutableList<DBEntityStatus> getStatusByIds(@Nonnull Set<EntityStatusId> statusIds);

    /**
     * Inserts the status and sets its new id.
     */
    void insertStatus(@Nonnull DBEntityStatus status);

    /**
     * Deletes the status with the given ids. EntityVersionDAO.updateStatusOfVersionsWithStatus can
     * move all versions out of a set of status ids into another one.
     */
    void deleteStatus(@Nonnull Set<EntityStatusId> statusIds);
}
