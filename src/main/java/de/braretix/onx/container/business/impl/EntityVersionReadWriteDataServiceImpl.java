package de.braretix.onx.container.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityVersionReadWriteDataService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.EntityVersionDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.ReleaseProcessStatus;
import de.braretix.onx.container.shared.model.db.DBEntityVersion;
import de.braretix.onx.container.shared.model.Identifiable;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Versions of entities over the {@link EntityVersionDAO}. Versions by id and the newest versions
 * per entity are held in the caches of {@link EntityVersionEhCacheName}; {@link EntityVersion} is
 * immutable, so cached objects are shared.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityVersionReadWriteDataServiceImpl implements EntityVersionReadWriteDataService {

    /**
     * The caches of this service.
     */
    public enum EntityVersionEhCacheName implements EhCacheName {
        /** a version by its id */
        VERSION_BY_ID("entityVersion.byId"),
        /** the newest version per status of an entity, by entity id */
        NEWEST_VERSIONS_BY_ENTITY("entityVersion.newestByEntity");

        private final String _cacheName;

        EntityVersionEhCacheName(final String cacheName) {
            _cacheName = cacheName;
        }

        @Override
        public String getCacheName() {
            return _cacheName;
        }
    }

    private final EntityVersionDAO _entityVersionDAO;

    private final EhcacheClient _cache;

    /**
     * Counts the removals from the caches: a value loaded while a removal happened may be older than
     * the removal and is not put into the cache.
     */
    private final AtomicLong _removals = new AtomicLong();

    @Autowired
    public EntityVersionReadWriteDataServiceImpl(final EntityVersionDAO entityVersionDAO, final EhcacheClient cache) {
        _entityVersionDAO = entityVersionDAO;
        _cache = cache;
    }

    /**
     * Reads the values of the keys from the cache and loads the missing ones; the loaded values are
     * put into the cache.
     */
    @Nonnull
    private <K, V> Map<K, V> getCached(final EntityVersionEhCacheName cacheName, final Set<K> keys,
            final Function<Set<K>, Map<K, V>> loader) {
        final ImmutableMap<String, K> keysByString = Maps.uniqueIndex(keys, Object::toString);
        final ImmutableMap<String, V> cached = _cache.getAll(cacheName, keysByString.keySet());
        final Map<K, V> result = Maps.newHashMap();
        for (final Map.Entry<String, V> entry : cached.entrySet()) {
            result.put(keysByString.get(entry.getKey()), entry.getValue());
        }
        final Set<K> toLoad = Sets.difference(keys, result.keySet()).immutableCopy();
        if (!toLoad.isEmpty()) {
            final long removalsBefore = _removals.get();
            final Map<K, V> loaded = loader.apply(toLoad);
            final Map<String, V> toCache = Maps.newHashMap();
            for (final Map.Entry<K, V> entry : loaded.entrySet()) {
                toCache.put(entry.getKey().toString(), entry.getValue());
                result.put(entry.getKey(), entry.getValue());
            }
            if (_removals.get() == removalsBefore) {
                _cache.putAll(cacheName, toCache);
            }
        }
        return result;
    }

    @Nonnull
    private static ImmutableList<EntityVersion> toEntityVersions(final Collection<DBEntityVersion> versions) {
        return FluentIterable.from(versions).transform(EntityVersion::new).toList();
    }

    @Nonnull
    private static ImmutableSet<EntityStatusId> toIds(final Set<? extends Identifiable<EntityStatusId>> status) {
        return FluentIterable.from(status).transform(Identifiable::getId).toSet();
    }

    @Override
    public EntityVersion getById(final EntityVersionId versionId) {
        return getByIdsAsMap(ImmutableSet.of(versionId)).get(versionId);
    }

    @Override
    public ImmutableMap<EntityVersionId, EntityVersion> getByIdsAsMap(final Set<EntityVersionId> versionIds) {
        if (versionIds.isEmpty()) {
            return ImmutableMap.of();
        }
        final Map<EntityVersionId, EntityVersion> found = getCached(EntityVersionEhCacheName.VERSION_BY_ID,
                ImmutableSet.copyOf(versionIds),
                ids -> Maps.transformValues(_entityVersionDAO.getVersionsByIds(ids), EntityVersion::new));
        final ImmutableMap.Builder<EntityVersionId, EntityVersion> result = ImmutableMap.builder();
        for (final EntityVersionId id : versionIds) {
            final EntityVersion version = found.get(id);
            if (version != null) {
                result.put(id, version);
            }
        }
        return result.build();
    }

    @Override
    public ImmutableMultimap<EntityId, EntityVersion> getNewestVersions(final Set<EntityId> entityIds) {
        if (entityIds.isEmpty()) {
            return ImmutableListMultimap.of();
        }
        final Map<EntityId, ImmutableList<EntityVersion>> found = getCached(EntityVersionEhCacheName.NEWEST_VERSIONS_BY_ENTITY,
                ImmutableSet.copyOf(entityIds), ids -> {
                    final ImmutableListMultimap<EntityId, DBEntityVersion> loaded = _entityVersionDAO.getNewestVersionsPerStatus(ids);
                    final Map<EntityId, ImmutableList<EntityVersion>> result = Maps.newHashMap();
                    for (final EntityId id : ids) {
                        // entities without versions are cached with an empty list as well
                        result.put(id, toEntityVersions(loaded.get(id)));
                    }
                    return result;
                });
        final ImmutableListMultimap.Builder<EntityId, EntityVersion> result = ImmutableListMultimap.builder();
        for (final EntityId id : entityIds) {
            final ImmutableList<EntityVersion> versions = found.get(id);
            if (versions != null) {
                result.putAll(id, versions);
            }
        }
        return result.build();
    }

    @Override
    public ImmutableSet<EntityVersion> getNewestVersions(final EntityId entityId) {
        return ImmutableSet.copyOf(getNewestVersions(ImmutableSet.of(entityId)).get(entityId));
    }

    @Override
    public ImmutableMultimap<EntityId, EntityVersion> getNewestVersionByStatus(final Set<EntityId> entityIds,
            final Set<EntityStatus> status) {
        final ImmutableMultimap<EntityId, EntityVersion> newest = getNewestVersions(entityIds);
        final ImmutableListMultimap.Builder<EntityId, EntityVersion> result = ImmutableListMultimap.builder();
        for (final Map.Entry<EntityId, EntityVersion> entry : newest.entries()) {
            // no status given: every status (EntityVersionService.getNewestVersion asks so)
            if (status.isEmpty() || status.contains(entry.getValue().getStatus())) {
                result.put(entry);
            }
        }
        return result.build();
    }

    @Override
    public ImmutableMap<EntityStatus, EntityVersion> getNewestVersionByStatus(final EntityId entityId,
            final Set<EntityStatus> status) {
        final Map<EntityStatus, EntityVersion> result = Maps.newLinkedHashMap();
        for (final EntityVersion version : getNewestVersionByStatus(ImmutableSet.of(entityId), status).get(entityId)) {
            result.putIfAbsent(version.getStatus(), version);
        }
        return ImmutableMap.copyOf(result);
    }

    @Override
    public int countVersionsForEntity(final EntityId entityId, final Set<EntityStatus> status) {
        return _entityVersionDAO.countVersionsForEntity(entityId, toIds(status));
    }

    @Override
    public ImmutableList<EntityVersion> getVersionsForEntity(final EntityId entityId, final Set<EntityStatus> status,
            final int offset, final int limit) {
        return toEntityVersions(_entityVersionDAO.getVersionsForEntity(entityId, toIds(status), offset, limit));
    }

    @Override
    public EntityVersionId getLatestVersionByType(final EntityId entityId, final EntityVersionType versionType) {
        return _entityVersionDAO.getLatestVersionIdByType(entityId, versionType);
    }

    @Override
    public EntityVersion getLastNonDraftVersionBefore(final EntityVersionId versionId) {
        final DBEntityVersion version = _entityVersionDAO.getLastNonDraftVersionBefore(versionId);
        return version != null ? new EntityVersion(version) : null;
    }

    @Override
    public EntityVersionId getFirstVersionForEntity(final EntityId entityId) {
        return _entityVersionDAO.getFirstVersionIdForEntity(entityId);
    }

    @Override
    public ListAndCount<EntityVersion> getDeclinedForPerson(final int offset, final int limit, final PersonId authorId) {
        final String declined = ReleaseProcessStatus.DECLINED.getName();
        return new ListAndCount<>(_entityVersionDAO.countUnreadVersionsOfAuthor(authorId, declined),
                toEntityVersions(_entityVersionDAO.getUnreadVersionsOfAuthor(authorId, declined, offset, limit)));
    }

    @Override
    public ListAndCount<EntityId> getEntityDraftsForAuthor(final int offset, final int limit, final PersonId authorId) {
        final String draft = ReleaseProcessStatus.DRAFT.getName();
        return new ListAndCount<>(_entityVersionDAO.countEntitiesWithVersionsOfAuthor(authorId, draft),
                _entityVersionDAO.getEntitiesWithVersionsOfAuthor(authorId, draft, offset, limit));
    }

    @Override
    public int getDraftCountForAuthor(final PersonId authorId) {
        return _entityVersionDAO.countEntitiesWithVersionsOfAuthor(authorId, ReleaseProcessStatus.DRAFT.getName());
    }

    @Override
    public void create(final DBEntityVersion version) {
        // a new version is created now, unless its dates are given (import)
        final Date now = new Date();
        if (version.getCreateDate() == null) {
            version.setCreateDate(now);
        }
        if (version.getModifyDate() == null) {
            version.setModifyDate(now);
        }
        _entityVersionDAO.insertVersion(version);
        clearCacheForEntityId(ImmutableSet.of(version.getEntityId()));
    }

    @Override
    public void update(final DBEntityVersion version) {
        _entityVersionDAO.updateVersion(version);
        clearCaches(version.getId(), version.getEntityId());
    }

    @Override
    public void updateForImport(final DBEntityVersion version) {
        _entityVersionDAO.updateVersionForImport(version);
        clearCaches(version.getId(), version.getEntityId());
    }

    @Override
    public void delete(final EntityVersionId versionId) {
        deleteVersions(ImmutableSet.of(versionId));
    }

    @Override
    public void deleteVersions(final Set<EntityVersionId> versionIds) {
        if (versionIds.isEmpty()) {
            return;
        }
        final ImmutableSet<EntityId> entityIds = FluentIterable.from(getByIdsAsMap(versionIds).values())
                .transform(EntityVersion::getEntityId).toSet();
        _entityVersionDAO.deleteVersions(versionIds);
        clearIdCacheForVersions(versionIds);
        clearCacheForEntityId(entityIds);
    }

    @Override
    public void updateReadDateByEntityVersionId(final EntityVersionId versionId, @Nullable final DateWithoutTimezone readDate) {
        _entityVersionDAO.updateReadDate(versionId, readDate != null ? readDate.toDate() : null);
        clearIdCacheForVersions(ImmutableSet.of(versionId));
    }

    @Override
    public void updateStatus(final EntityVersionId versionId, final EntityStatus status) {
        final EntityVersion version = getById(versionId);
        _entityVersionDAO.updateStatus(versionId, status.getId());
        clearIdCacheForVersions(ImmutableSet.of(versionId));
        if (version != null) {
            clearCacheForEntityId(ImmutableSet.of(version.getEntityId()));
        }
    }

    @Override
    public void updateStatusForEntityVersions(final EntityId entityId, final Set<EntityStatus> fromStatus,
            final EntityStatus toStatus) {
        _entityVersionDAO.updateStatusForEntityVersions(entityId, toIds(fromStatus), toStatus.getId());
        // the changed versions are not known one by one
        _removals.incrementAndGet();
        _cache.clear(EntityVersionEhCacheName.VERSION_BY_ID);
        clearCacheForEntityId(ImmutableSet.of(entityId));
    }

    @Override
    public void updateStatusOfVersionsWithStatus(final Set<EntityStatusId> fromStatusIds, final EntityStatus toStatus) {
        _entityVersionDAO.updateStatusOfVersionsWithStatus(fromStatusIds, toStatus.getId());
        _removals.incrementAndGet();
        _cache.clear(EntityVersionEhCacheName.VERSION_BY_ID);
        _cache.clear(EntityVersionEhCacheName.NEWEST_VERSIONS_BY_ENTITY);
    }

    private void clearCaches(@Nullable final EntityVersionId versionId, @Nullable final EntityId entityId) {
        if (versionId != null) {
            clearIdCacheForVersions(ImmutableSet.of(versionId));
        }
        if (entityId != null) {
            clearCacheForEntityId(ImmutableSet.of(entityId));
        }
    }

    @Override
    public void clearIdCacheForVersions(final Set<EntityVersionId> versionIds) {
        if (!versionIds.isEmpty()) {
            removeNowAndAfterCommit(EntityVersionEhCacheName.VERSION_BY_ID,
                    FluentIterable.from(versionIds).transform(Object::toString).toSet());
        }
    }

    @Override
    public void clearCacheForEntityId(final Set<EntityId> entityIds) {
        if (!entityIds.isEmpty()) {
            removeNowAndAfterCommit(EntityVersionEhCacheName.NEWEST_VERSIONS_BY_ENTITY,
                    FluentIterable.from(entityIds).transform(Object::toString).toSet());
        }
    }

    /**
     * Removes the keys; inside a transaction once more after its commit, since other threads may have
     * cached the values from before the commit meanwhile.
     */
    private void removeNowAndAfterCommit(final EntityVersionEhCacheName cacheName, final Set<String> keys) {
        _removals.incrementAndGet();
        _cache.removeAll(cacheName, keys);
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCommit() {
                    _removals.incrementAndGet();
                    _cache.removeAll(cacheName, keys);
                }
            });
        }
    }

    @Override
    public ImmutableSet<EntityVersionId> getVersionIdsForEntities(final Set<EntityId> entityIds) {
        return _entityVersionDAO.getVersionIdsForEntities(entityIds);
    }
}
