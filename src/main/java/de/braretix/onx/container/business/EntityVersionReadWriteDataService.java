package de.braretix.onx.container.business;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.db.DBEntityVersion;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Read and write access to the versions of entities; versions by id and the newest versions per
 * entity are cached, and every write clears the cache entries it touches.
 */
public interface EntityVersionReadWriteDataService {

    /**
     * May return null, so callers must check the result.
     */
    @CheckForNull
    EntityVersion getById(@Nonnull EntityVersionId versionId);

    /**
     * Looks up many ids at once and returns them keyed by id. Versions by id are cached, so
     * repeated ids can be served from the cache.
     */
    @Nonnull
    ImmutableMap<EntityVersionId, EntityVersion> getByIdsAsMap(@Nonnull Set<EntityVersionId> versionIds);

    /**
     * For each entity the newest version in each status its versions are in.
     */
    @Nonnull
    ImmutableMultimap<EntityId, EntityVersion> getNewestVersions(@Nonnull Set<EntityId> entityIds);

    /**
     * The newest version in each status the versions of the entity are in.
     */
    @Nonnull
    ImmutableSet<EntityVersion> getNewestVersions(@Nonnull EntityId entityId);

    /**
     * For each entity the newest version in each of the given status (no status: in every status).
     */
    @Nonnull
    ImmutableMultimap<EntityId, EntityVersion> getNewestVersionByStatus(@Nonnull Set<EntityId> entityIds,
            @Nonnull Set<EntityStatus> status);

    /**
     * The newest version of the entity in each of the given status (status without version are
     * missing).
     */
    @Nonnull
    ImmutableMap<EntityStatus, EntityVersion> getNewestVersionByStatus(@Nonnull EntityId entityId,
            @Nonnull Set<EntityStatus> status);

    /**
     * Use together with getVersionsForEntity, which takes the same status set, to page through the
     * versions.
     */
    int countVersionsForEntity(@Nonnull EntityId entityId, @Nonnull Set<EntityStatus> status);

    /**
     * One page of the versions of the entity in the given status, newest first.
     */
    @Nonnull
    ImmutableList<EntityVersion> getVersionsForEntity(@Nonnull EntityId entityId, @Nonnull Set<EntityStatus> status,
            int offset, int limit);

    /**
     * May return null. The result is an id, not a loaded version.
     */
    @CheckForNull
    EntityVersionId getLatestVersionByType(@Nonnull EntityId entityId, @Nonnull EntityVersionType versionType);

    /**
     * Starts from a version id, not an entity id. May return null.
     */
    @CheckForNull
    EntityVersion getLastNonDraftVersionBefore(@Nonnull EntityVersionId versionId);

    /**
     * May return null.
     */
    @CheckForNull
    EntityVersionId getFirstVersionForEntity(@Nonnull EntityId entityId);

    /**
     * The declined versions of the author whose decline message the author did not remove yet.
     */
    @Nonnull
    ListAndCount<EntityVersion> getDeclinedForPerson(int offset, int limit, @Nonnull PersonId authorId);

    /**
     * The entities in which the author has a draft version.
     */
    @Nonnull
    ListAndCount<EntityId> getEntityDraftsForAuthor(int offset, int limit, @Nonnull PersonId authorId);

    /**
     * A count only, for when the page from getEntityDraftsForAuthor is not needed.
     */
    int getDraftCountForAuthor(@Nonnull PersonId authorId);

    /**
     * Stores a new version; its id is set on the given object.
     */
    void create(@Nonnull DBEntityVersion version);

    /**
     * updateForImport is the variant that also stores numbers, author and dates.
     */
    void update(@Nonnull DBEntityVersion version);

    /**
     * Stores all fields of an imported version, including numbers, author and dates.
     */
    void updateForImport(@Nonnull DBEntityVersion version);

    /**
     * As with every write, the cache entries this touches are cleared.
     */
    void delete(@Nonnull EntityVersionId versionId);

    /**
     * Set variant of delete; it clears the touched cache entries the same way.
     */
    void deleteVersions(@Nonnull Set<EntityVersionId> versionIds);

    /**
     * Stores when the author read (removed) the message about the version.
     */
    void updateReadDateByEntityVersionId(@Nonnull EntityVersionId versionId, @Nullable DateWithoutTimezone readDate);

    /**
     * Changes one version. Use updateStatusForEntityVersions to move all versions of an entity
     * that are in a set of status.
     */
    void updateStatus(@Nonnull EntityVersionId versionId, @Nonnull EntityStatus status);

    /**
     * Moves the versions of the entity in one of the given status into the new status.
     */
    void updateStatusForEntityVersions(@Nonnull EntityId entityId, @Nonnull Set<EntityStatus> fromStatus,
            @Nonnull EntityStatus toStatus);

    /**
     * Moves all versions in one of the given status into the new status.
     */
    void updateStatusOfVersionsWithStatus(@Nonnull Set<EntityStatusId> fromStatusIds, @Nonnull EntityStatus toStatus);

    /**
     * Drops only the by-id cache entries. The cached newest versions per entity are cleared
     * separately.
     */
    void clearIdCacheForVersions(@Nonnull Set<EntityVersionId> versionIds);

    /**
     * Takes a set of entities despite the singular name, and drops their cached newest versions.
     */
    void clearCacheForEntityId(@Nonnull Set<EntityId> entityIds);

    /**
     * The ids of all versions of the entities.
     */
    @Nonnull
    ImmutableSet<EntityVersionId> getVersionIdsForEntities(@Nonnull Set<EntityId> entityIds);
}
