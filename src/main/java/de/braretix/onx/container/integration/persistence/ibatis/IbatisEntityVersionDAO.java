/*
 * Loads and stores entity version rows in the "EntityVersion" namespace and fills in each loaded
 * row's status object, since the statements deliver only a status id. Each read that returns
 * DBEntityVersion objects passes them through withStatus. That method gathers the missing status
 * ids, fetches them in one call to the EntityStatusDAO, and sets the results on the same objects.
 * Set-taking methods, and paged queries with a non-positive limit, return empty results without a
 * query. The public release and expiration lookups reuse two private date queries with fixed
 * status names and wrap the rows in EntityVersion objects.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.EntityStatusDAO;
import de.braretix.onx.container.integration.persistence.EntityVersionDAO;
import de.braretix.onx.container.integration.persistence.model.DBEntityStatus;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.ReleaseProcessStatus;
import de.braretix.onx.container.shared.model.db.DBEntityVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link EntityVersionDAO} (namespace "EntityVersion"). The statements
 * read the status id of a version; the status itself is set from the {@link EntityStatusDAO}.
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityVersionDAO implements EntityVersionDAO {

    private final IbatisStatementBuilder _statementBuilder;

    /**
     * Source of the status rows that withStatus turns into EntityStatus values; this class only
     * reads through it.
     */
    private final EntityStatusDAO _entityStatusDAO;

    @Autowired
    public IbatisEntityVersionDAO(final StatementBuilderFactory statementBuilderFactory, final EntityStatusDAO entityStatusDAO) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("EntityVersion");
        _entityStatusDAO = entityStatusDAO;
    }

    /**
     * Sets the status of the versions from their status ids.
     */
    @Nonnull
    private <C extends Collection<DBEntityVersion>> C withStatus(final C versions) {
        // Only rows with no status yet but a status id are collected, and toSet drops repeats:
        // versions with status ids 5, 5 and 7 lead to one lookup of {5, 7}.
        final Set<EntityStatusId> statusIds = FluentIterable.from(versions)
                .filter(v -> v.getStatus() == null && v.getStatusId() != null)
                .transform(DBEntityVersion::getStatusId).toSet();
        // With nothing to look up, the status DAO is not called at all.
        if (!statusIds.isEmpty()) {
            // Keyed by row id so each version can pick its status below; an id the DAO returns no
            // row for gives null from the map, and that version's status stays null.
            final Map<EntityStatusId, EntityStatus> status = Maps.newHashMap();
            for (final DBEntityStatus row : _entityStatusDAO.getStatusByIds(statusIds)) {
                status.put(row.getId(), row.toEntityStatus());
            }
            // The versions are changed in place, so callers may ignore the return value and still
            // see statuses on the same objects, even those held inside an immutable map.
            for (final DBEntityVersion version : versions) {
                if (version.getStatus() == null && version.getStatusId() != null) {
                    version.setStatus(status.get(version.getStatusId()));
                }
            }
        }
        return versions;
    }

    /**
     * Overload for single-row queries: a non-null version goes through the same lookup inside a
     * one-element list, and a null result is returned as null without a status call.
     */
    @CheckForNull
    private DBEntityVersion withStatus(@Nullable final DBEntityVersion version) {
        if (version != null) {
            withStatus(ImmutableList.of(version));
        }
        return version;
    }

    @Nonnull
    private static ImmutableList<EntityVersion> toEntityVersions(final ImmutableList<DBEntityVersion> versions) {
        // Each row is wrapped by the EntityVersion constructor that takes a DBEntityVersion,
        // keeping the list order.
        return FluentIterable.from(versions).transform(EntityVersion::new).toList();
    }

    @Override
    public ImmutableMap<EntityVersionId, DBEntityVersion> getVersionsByIds(final Set<EntityVersionId> versionIds) {
        if (versionIds.isEmpty()) {
            return ImmutableMap.of();
        }
        // Rows are keyed by their id column, and the map values are the row objects themselves,
        // which get their status next.
        final ImmutableMap<EntityVersionId, DBEntityVersion> result =
                _statementBuilder.select("getVersionsByIds").partition("versionIds", versionIds).asMap("id", null);
        // The return value is ignored because withStatus sets the status on the objects the map
        // already holds.
        withStatus(result.values());
        return result;
    }

    @Override
    public ImmutableListMultimap<EntityId, DBEntityVersion> getNewestVersionsPerStatus(final Set<EntityId> entityIds) {
        if (entityIds.isEmpty()) {
            return ImmutableListMultimap.of();
        }
        // Several rows can share one entity id, so the result is a list multimap keyed by the
        // entityId column.
        final ImmutableListMultimap<EntityId, DBEntityVersion> result =
                _statementBuilder.select("getNewestVersionsPerStatus").partition("entityIds", entityIds).asListMultimap("entityId", null);
        withStatus(result.values());
        return result;
    }

    @Override
    public int countVersionsForEntity(final EntityId entityId, final Set<EntityStatusId> statusIds) {
        // With no status ids no version can match, so 0 is returned without a query;
        // getVersionsForEntity below answers the same case with an empty list.
        if (statusIds.isEmpty()) {
            return 0;
        }
        // The status set is passed as an ArrayList copy, as is each status id set in this class.
        return _statementBuilder.select("countVersionsForEntity")
                .param("entityId", entityId, "statusIds", new ArrayList<>(statusIds)).asCount();
    }

    @Override
    public ImmutableList<DBEntityVersion> getVersionsForEntity(final EntityId entityId, final Set<EntityStatusId> statusIds,
            final int offset, final int limit) {
        // A limit of 0 or less returns an empty list up front, whatever the offset.
        if (statusIds.isEmpty() || limit <= 0) {
            return ImmutableList.of();
        }
        // The collection overload of withStatus returns the list it was given, so the list with
        // statuses is returned directly.
        return withStatus(_statementBuilder.select("getVersionsForEntity")
                .param("entityId", entityId, "statusIds", new ArrayList<>(statusIds), "offset", offset, "limit", limit)
                .<DBEntityVersion>asList());
    }

    @Override
    public EntityVersionId getLatestVersionIdByType(final EntityId entityId, final EntityVersionType versionType) {
        // The version type goes to the statement as its enum constant name; only an id is read, so
        // no status lookup follows.
        return _statementBuilder.select("getLatestVersionIdByType")
                .param("entityId", entityId, "versionType", versionType.name()).asObject();
    }

    @Override
    public DBEntityVersion getLastNonDraftVersionBefore(final EntityVersionId versionId) {
        // The explicit type argument makes asObject yield a DBEntityVersion, which selects the
        // single-row overload of withStatus; a null row passes through unchanged.
        return withStatus(_statementBuilder.select("getLastNonDraftVersionBefore").param("versionId", versionId)
                .<DBEntityVersion>asObject());
    }

    @Override
    public EntityVersionId getFirstVersionIdForEntity(final EntityId entityId) {
        return _statementBuilder.select("getFirstVersionIdForEntity").param("entityId", entityId).asObject();
    }

    @Override
    public ImmutableList<DBEntityVersion> getUnreadVersionsOfAuthor(final PersonId authorId, final String statusName,
            final int offset, final int limit) {
        // This has the same non-positive limit guard as getVersionsForEntity, while the matching
        // count method below has no guard and runs its query.
        if (limit <= 0) {
            return ImmutableList.of();
        }
        return withStatus(_statementBuilder.select("getUnreadVersionsOfAuthor")
                .param("authorId", authorId, "statusName", statusName, "offset", offset, "limit", limit)
                .<DBEntityVersion>asList());
    }

    @Override
    public int countUnreadVersionsOfAuthor(final PersonId authorId, final String statusName) {
        return _statementBuilder.select("countUnreadVersionsOfAuthor")
                .param("authorId", authorId, "statusName", statusName).asCount();
    }

    @Override
    public ImmutableList<EntityId> getEntitiesWithVersionsOfAuthor(final PersonId authorId, final String statusName,
            final int offset, final int limit) {
        if (limit <= 0) {
            return ImmutableList.of();
        }
        // Only entity ids are returned, so there is no status lookup here.
        return _statementBuilder.select("getEntitiesWithVersionsOfAuthor")
                .param("authorId", authorId, "statusName", statusName, "offset", offset, "limit", limit).asList();
    }

    @Override
    public int countEntitiesWithVersionsOfAuthor(final PersonId authorId, final String statusName) {
        return _statementBuilder.select("countEntitiesWithVersionsOfAuthor")
                .param("authorId", authorId, "statusName", statusName).asCount();
    }

    /**
     * The versions in the status with the given name whose release date is before the date.
     */
    @Nonnull
    private ImmutableList<DBEntityVersion> getVersionsWithReleaseDateBefore(final String statusName, final Date date) {
        // Its only caller is getReleasedVersions, which passes the released status name.
        return withStatus(_statementBuilder.select("getVersionsWithReleaseDateBefore")
                .param("statusName", statusName, "date", date).<DBEntityVersion>asList());
    }

    /**
     * The versions in the status with the given name whose expiration date is at or after from and
     * before to (from null: any expiration date before to).
     */
    @Nonnull
    private ImmutableList<DBEntityVersion> getVersionsWithExpirationDateBetween(final String statusName,
            @Nullable final Date from, final Date to) {
        // The from value may be null: getPublishedVersionsWithExpirationDate passes null to cover
        // any expiration date before to, while the Between variant passes both bounds.
        return withStatus(_statementBuilder.select("getVersionsWithExpirationDateBetween")
                .param("statusName", statusName, "from", from, "to", to).<DBEntityVersion>asList());
    }

    @Override
    public void insertVersion(final DBEntityVersion version) {
        // The insert yields the new row's id, which is written back onto the passed object, so the
        // caller's version carries its id once this returns.
        final EntityVersionId id = _statementBuilder.insert("insertVersion").param(version).get();
        version.setId(id);
    }

    @Override
    public void updateVersion(final DBEntityVersion version) {
        _statementBuilder.update("updateVersion").param(version);
    }

    @Override
    public void updateVersionForImport(final DBEntityVersion version) {
        _statementBuilder.update("updateVersionForImport").param(version);
    }

    @Override
    public void deleteVersions(final Set<EntityVersionId> versionIds) {
        if (versionIds.isEmpty()) {
            return;
        }
        // The empty map means the delete gets no fixed parameters beyond the partitioned version
        // ids.
        _statementBuilder.delete("deleteVersions").partition("versionIds", versionIds, ImmutableMap.<String, Object>of());
    }

    @Override
    public void updateReadDate(final EntityVersionId versionId, @Nullable final Date readDate) {
        // A null read date is passed to the statement as is.
        _statementBuilder.update("updateReadDate").param("versionId", versionId, "readDate", readDate);
    }

    @Override
    public void updateStatus(final EntityVersionId versionId, final EntityStatusId statusId) {
        _statementBuilder.update("updateStatus").param("versionId", versionId, "statusId", statusId);
    }

    @Override
    public void updateStatusForEntityVersions(final EntityId entityId, final Set<EntityStatusId> fromStatusIds,
            final EntityStatusId toStatusId) {
        // An empty source set returns before the update, so no statement runs with an empty id
        // list.
        if (fromStatusIds.isEmpty()) {
            return;
        }
        _statementBuilder.update("updateStatusForEntityVersions")
                .param("entityId", entityId, "fromStatusIds", new ArrayList<>(fromStatusIds), "toStatusId", toStatusId);
    }

    @Override
    public void updateStatusOfVersionsWithStatus(final Set<EntityStatusId> fromStatusIds, final EntityStatusId toStatusId) {
        if (fromStatusIds.isEmpty()) {
            return;
        }
        _statementBuilder.update("updateStatusOfVersionsWithStatus")
                .param("fromStatusIds", new ArrayList<>(fromStatusIds), "toStatusId", toStatusId);
    }

    @Override
    public ImmutableList<EntityVersion> getReleasedVersions(final Date publishBefore) {
        // Selects versions in the RELEASED status whose release date lies before publishBefore;
        // they already carry their status when wrapped.
        return toEntityVersions(getVersionsWithReleaseDateBefore(ReleaseProcessStatus.RELEASED.getName(), publishBefore));
    }

    @Override
    public ImmutableList<EntityVersion> getPublishedVersionsWithExpirationDate(final Date expiresBefore) {
        // The null from leaves the lower bound open: every published version expiring before
        // expiresBefore is returned.
        return toEntityVersions(getVersionsWithExpirationDateBetween(ReleaseProcessStatus.PUBLISHED.getName(), null, expiresBefore));
    }

    @Override
    public ImmutableList<EntityVersion> getPublishedVersionsWithExpirationDateBetween(final Date from, final Date to) {
        return toEntityVersions(getVersionsWithExpirationDateBetween(ReleaseProcessStatus.PUBLISHED.getName(), from, to));
    }

    @Override
    public ImmutableSet<EntityVersionId> getVersionIdsForEntities(final Set<EntityId> entityIds) {
        if (entityIds.isEmpty()) {
            return ImmutableSet.of();
        }
        // asSet collapses any id the query returns more than once.
        return _statementBuilder.select("getVersionIdsForEntities").partition("entityIds", entityIds).asSet();
    }
}
