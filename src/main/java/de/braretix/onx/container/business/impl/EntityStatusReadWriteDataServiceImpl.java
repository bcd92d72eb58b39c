/*
 * Reads and writes the statuses of entity types through the DAO, with two cache regions in front.
 * One region is keyed by type name and holds a type's ordered statuses; the other is keyed by the
 * status id string. Reads take what the cache has, load the rest from the DAO in one call and put
 * each loaded value into the cache. Writes go to the DAO first and then clear both regions
 * completely.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import de.braretix.onx.container.business.EntityStatusReadWriteDataService;
import de.braretix.onx.container.integration.persistence.EntityStatusDAO;
import de.braretix.onx.container.integration.persistence.model.DBEntityStatus;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Status of the entity types over the {@link EntityStatusDAO}, cached per entity type. Status
 * change only at startup (from the configuration), so every write clears the whole cache.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityStatusReadWriteDataServiceImpl implements EntityStatusReadWriteDataService {

    /**
     * The caches of this service.
     */
    public enum EntityStatusEhCacheName implements EhCacheName {
        /** the status of an entity type, by type name */
        STATUS_BY_ENTITY_TYPE("entityStatus.byEntityType"),
        /** a status by its id */
        STATUS_BY_ID("entityStatus.byId");

        /**
         * The region name handed to the cache client through getCacheName.
         */
        private final String _cacheName;

        EntityStatusEhCacheName(final String cacheName) {
            _cacheName = cacheName;
        }

        @Override
        public String getCacheName() {
            return _cacheName;
        }
    }

    /**
     * Sorts ascending by getOrder. It is used before copying into an ImmutableSet, whose iteration
     * order keeps this sorting.
     */
    private static final Ordering<EntityStatus> BY_ORDER = Ordering.natural().onResultOf(EntityStatus::getOrder);

    private final EntityStatusDAO _entityStatusDAO;

    private final EhcacheClient _cache;

    @Autowired
    public EntityStatusReadWriteDataServiceImpl(final EntityStatusDAO entityStatusDAO, final EhcacheClient cache) {
        _entityStatusDAO = entityStatusDAO;
        _cache = cache;
    }

    @Override
    public ImmutableSet<EntityStatus> getStatusForEntityType(final EntityType entityType) {
        // A type without any status yields an empty set, since a SetMultimap returns an empty
        // collection for a missing key.
        return getStatusForEntityTypes(ImmutableSet.of(entityType)).get(entityType);
    }

    @Override
    public ImmutableSetMultimap<EntityType, EntityStatus> getStatusForEntityTypes(final Set<EntityType> entityTypes) {
        if (entityTypes.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // Cache keys are the type names, and this map turns hits back into types. Two different
        // types with the same name make uniqueIndex throw IllegalArgumentException.
        final ImmutableMap<String, EntityType> typesByKey = Maps.uniqueIndex(entityTypes, EntityType::getName);
        final ImmutableMap<String, ImmutableSet<EntityStatus>> cached =
                _cache.getAll(EntityStatusEhCacheName.STATUS_BY_ENTITY_TYPE, typesByKey.keySet());
        final Map<EntityType, ImmutableSet<EntityStatus>> found = Maps.newHashMap();
        for (final Map.Entry<String, ImmutableSet<EntityStatus>> entry : cached.entrySet()) {
            found.put(typesByKey.get(entry.getKey()), entry.getValue());
        }
        // Holds the types with no cache hit; for example, asking for {A, B} with only A cached
        // loads B alone.
        final Set<EntityType> toLoad = Sets.difference(ImmutableSet.copyOf(entityTypes), found.keySet()).immutableCopy();
        if (!toLoad.isEmpty()) {
            // One query covers all missing types, and the rows are then split per type by
            // comparing each row's entity type.
            final ImmutableList<DBEntityStatus> rows = _entityStatusDAO.getStatusForEntityTypes(toLoad);
            for (final EntityType type : toLoad) {
                final ImmutableList.Builder<EntityStatus> statusOfType = ImmutableList.builder();
                for (final DBEntityStatus row : rows) {
                    if (type.equals(row.getEntityType())) {
                        statusOfType.add(row.toEntityStatus());
                    }
                }
                final ImmutableSet<EntityStatus> sorted = ImmutableSet.copyOf(BY_ORDER.sortedCopy(statusOfType.build()));
                // A type with no rows still gets an empty set, which is stored in found and put
                // into the cache.
                found.put(type, sorted);
                _cache.put(EntityStatusEhCacheName.STATUS_BY_ENTITY_TYPE, type.getName(), sorted);
            }
        }
        final ImmutableSetMultimap.Builder<EntityType, EntityStatus> result = ImmutableSetMultimap.builder();
        // The output follows the iteration order of the given set, not the cache order or the row
        // order.
        for (final EntityType type : entityTypes) {
            result.putAll(type, found.get(type));
        }
        return result.build();
    }

    @Override
    public ImmutableMap<EntityStatusId, EntityStatus> getStatusByIds(final Set<EntityStatusId> statusIds) {
        if (statusIds.isEmpty()) {
            return ImmutableMap.of();
        }
        // Status ids are cached under their toString form, and this map turns hits back into ids.
        final ImmutableMap<String, EntityStatusId> idsByKey = Maps.uniqueIndex(statusIds, EntityStatusId::toString);
        final ImmutableMap<String, EntityStatus> cached = _cache.getAll(EntityStatusEhCacheName.STATUS_BY_ID, idsByKey.keySet());
        final Map<EntityStatusId, EntityStatus> found = Maps.newHashMap();
        for (final Map.Entry<String, EntityStatus> entry : cached.entrySet()) {
            found.put(idsByKey.get(entry.getKey()), entry.getValue());
        }
        final Set<EntityStatusId> toLoad = Sets.difference(ImmutableSet.copyOf(statusIds), found.keySet()).immutableCopy();
        if (!toLoad.isEmpty()) {
            // Ids with no row stay out of the result, so callers must expect fewer entries than
            // the ids they asked for. Each loaded status is keyed by its own id.
            for (final DBEntityStatus row : _entityStatusDAO.getStatusByIds(toLoad)) {
                final EntityStatus status = row.toEntityStatus();
                found.put(status.getId(), status);
                _cache.put(EntityStatusEhCacheName.STATUS_BY_ID, status.getId().toString(), status);
            }
        }
        return ImmutableMap.copyOf(found);
    }

    @Override
    public void insertStatus(final DBEntityStatus status) {
        _entityStatusDAO.insertStatus(status);
        // The cache is cleared after the DAO write. A status added or removed can change the list
        // of any type as well as the id entries, so both regions are emptied rather than single
        // keys.
        clearCache();
    }

    @Override
    public void deleteStatus(final Set<EntityStatusId> statusIds) {
        _entityStatusDAO.deleteStatus(statusIds);
        clearCache();
    }

    private void clearCache() {
        _cache.clear(EntityStatusEhCacheName.STATUS_BY_ENTITY_TYPE);
        _cache.clear(EntityStatusEhCacheName.STATUS_BY_ID);
    }
}
