package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.db.DBEntityVersion;

import java.util.Date;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The versions of entities. Every version read has its status set.
 */
public interface EntityVersionDAO {

    /**
     * Keyed by version id. An ImmutableMap holds no null values, so an id without a stored version
     * can only be absent from the map, never mapped to null.
     */
    @Nonnull
    ImmutableMap<EntityVersionId, DBEntityVersion> getVersionsByIds(@Nonnull Set<EntityVersionId> versionIds);

    /**
     * For each entity and each status its versions are in, the newest version (highest major, minor
     * and draft number) in that status.
     */
    @Nonnull
    ImmutableListMultimap<EntityId, DBEntityVersion> getNewestVersionsPerStatus(@Nonnull Set<EntityId> entityIds);

    /**
     * Counts the versions of the entity in one of the given status. This is the total for paging
     * through getVersionsForEntity with the same entity and status ids.
     */
    int countVersionsForEntity(@Nonnull EntityId entityId, @Nonnull Set<EntityStatusId> statusIds);

    /**
     * One page of the versions of the entity in the given status, newest first.
     */
    @Nonnull
    ImmutableList<DBEntityVersion> getVersionsForEntity(@Nonnull EntityId entityId, @Nonnull Set<EntityStatusId> statusIds,
            int offset, int limit);

    /**
     * The newest version of the entity of the given type.
     */
    @CheckForNull
    EntityVersionId getLatestVersionIdByType(@Nonnull EntityId entityId, @Nonnull EntityVersionType versionType);

    /**
     * The newest version of the same entity before the given one that is no draft (draft number 0).
     */
    @CheckForNull
    DBEntityVersion getLastNonDraftVersionBefore(@Nonnull EntityVersionId versionId);

    /**
     * The oldest version of the entity.
     */
    @CheckForNull
    EntityVersionId getFirstVersionIdForEntity(@Nonnull EntityId entityId);

    /**
     * One page of the versions of the author in the given status whose message the author did not
     * remove yet (no read date), newest first.
     */
    @Nonnull
    ImmutableList<DBEntityVersion> getUnreadVersionsOfAuthor(@Nonnull PersonId authorId, @Nonnull String statusName,
            int offset, int limit);

    /**
     * The total for paging through getUnreadVersionsOfAuthor with the same author and status name.
     * Only versions with no read date count.
     */
    int countUnreadVersionsOfAuthor(@Nonnull PersonId authorId, @Nonnull String statusName);

    /**
     * One page of the entities with a version of the author in the given status, by newest
     * modification first.
     */
    @Nonnull
    ImmutableList<EntityId> getEntitiesWithVersionsOfAuthor(@Nonnull PersonId authorId, @Nonnull String statusName,
            int offset, int limit);

    /**
     * The total for paging through getEntitiesWithVersionsOfAuthor with the same author and status
     * name. It is a count of entities, not of versions.
     */
    int countEntitiesWithVersionsOfAuthor(@Nonnull PersonId authorId, @Nonnull String statusName);

    /**
     * Inserts the version and sets its new id.
     */
    void insertVersion(@Nonnull DBEntityVersion version);

    /**
     * Stores the changeable fields of the version: status, version numbers, version and target type,
     * messages, release and expiration date, modify date.
     */
    void updateVersion(@Nonnull DBEntityVersion version);

    /**
     * Stores all fields of the version including its numbers, author and create date.
     */
    void updateVersionForImport(@Nonnull DBEntityVersion version);

    /**
     * Deletes only the version rows. Reviews, drive change links, component links and archive
     * notices of the versions have their own delete methods in the other DAOs.
     */
    void deleteVersions(@Nonnull Set<EntityVersionId> versionIds);

    /**
     * Sets the read date, or clears it with null. A version with no read date counts as unread for
     * getUnreadVersionsOfAuthor and countUnreadVersionsOfAuthor.
     */
    void updateReadDate(@Nonnull EntityVersionId versionId, @CheckForNull Date readDate);

    /**
     * Moves a single version into the status. updateStatusForEntityVersions moves all matching
     * versions of an entity at once.
     */
    void updateStatus(@Nonnull EntityVersionId versionId, @Nonnull EntityStatusId statusId);

    /**
     * Moves the versions of the entity in one of the given status into the new status.
     */
    void updateStatusForEntityVersions(@Nonnull EntityId entityId, @Nonnull Set<EntityStatusId> fromStatusIds,
            @Nonnull EntityStatusId toStatusId);

    /**
     * Moves all versions in one of the given status into the new status.
     */
    void updateStatusOfVersionsWithStatus(@Nonnull Set<EntityStatusId> fromStatusIds, @Nonnull EntityStatusId toStatusId);

    /**
     * The released versions that are to be published before the date.
     */
    @Nonnull
    ImmutableList<EntityVersion> getReleasedVersions(@Nonnull Date publishBefore);

    /**
     * The published versions that expire before the date.
     */
    @Nonnull
    ImmutableList<EntityVersion> getPublishedVersionsWithExpirationDate(@Nonnull Date expiresBefore);

    /**
     * The published versions that expire at or after from and before to.
     */
    @Nonnull
    ImmutableList<EntityVersion> getPublishedVersionsWithExpirationDateBetween(@Nonnull Date from, @Nonnull Date to);

    /**
     * The ids of all versions of the entities.
     */
    @Nonnull
    ImmutableSet<EntityVersionId> getVersionIdsForEntities(@Nonnull Set<EntityId> entityIds);
}
