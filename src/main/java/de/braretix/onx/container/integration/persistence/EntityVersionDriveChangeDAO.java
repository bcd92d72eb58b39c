package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

/**
 * The drive change (state of the documents) that belongs to an entity version.
 */
public interface EntityVersionDriveChangeDAO {

    /**
     * At most one drive change per version, because setDriveChangeForVersion replaces an earlier
     * link. An ImmutableMap holds no nulls, so versions without a link are absent.
     */
    @Nonnull
    ImmutableMap<EntityVersionId, DriveChangeId> getDriveChangesForEntityVersions(@Nonnull Set<EntityVersionId> versionIds);

    /**
     * The reverse lookup. One drive change can be linked to several versions, for example after
     * updateDriveChangeForAllEntityVersions has linked it to every version of an entity.
     */
    @Nonnull
    ImmutableSetMultimap<DriveChangeId, EntityVersionId> getEntityVersionsForDriveChanges(@Nonnull Set<DriveChangeId> changeIds);

    /**
     * The drive changes linked to any version of the entities, by entity.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, DriveChangeId> getDriveChangesForEntity(@Nonnull Set<EntityId> entityIds);

    /**
     * Links the drive change to the entity version (replacing an earlier link).
     */
    void setDriveChangeForVersion(@Nonnull EntityVersionId versionId, @Nonnull DriveChangeId changeId);

    /**
     * Links the drive change to the first version of the entity.
     */
    void setInitialDriveChangeVersion(@Nonnull EntityId entityId, @Nonnull DriveChangeId changeId);

    /**
     * Links the drive change to every version of the entity.
     */
    void updateDriveChangeForAllEntityVersions(@Nonnull EntityId entityId, @Nonnull DriveChangeId changeId);

    /**
     * Passes all linked drive changes in chunks of the given size.
     *
     * @return the number of drive changes passed
     */
    int forAllDriveChanges(int chunkSize, @Nonnull Consumer<ImmutableList<DriveChangeId>> consumer);

    /**
     * Deletes the links of the versions to their drive changes.
     */
    void deleteDriveChangesOfVersions(@Nonnull Set<EntityVersionId> versionIds);
}
