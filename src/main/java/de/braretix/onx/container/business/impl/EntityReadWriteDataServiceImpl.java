/*
 * Reads and writes stored entities through the DAO, with a cache by id in front of
 * getEntitiesByIds. A read looks in the cache first, loads only the missing ids from the DAO and
 * puts them into the cache. The update, delete and privacy-save methods write to the DAO first and
 * then evict the changed entities through deleteEntityCache, so the next read loads the stored
 * state. Cached entities are copied on the way in and out, so callers do not hold the cached
 * instance.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;

import de.braretix.onx.container.business.EntityMemberServiceEhCacheName;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.SerializationUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stored entities over the {@link EntityDAO}; entities by id are held in the
 * {@link EntityMemberServiceEhCacheName#ENTITY} cache, which every write clears for the changed
 * entities.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityReadWriteDataServiceImpl implements EntityReadWriteDataService {

    private final EntityDAO _entityDAO;

    private final EhcacheClient _cache;

    @Autowired
    public EntityReadWriteDataServiceImpl(final EntityDAO entityDAO, final EhcacheClient cache) {
        _entityDAO = entityDAO;
        _cache = cache;
    }

    @Nonnull
    private static String toKey(final EntityId id) {
        // The cache is keyed by the string form of the id; reads, puts and evictions all build
        // their keys here, so they match.
        return id.toString();
    }

    /**
     * Cached objects are shared: every object leaving or entering the cache is a copy.
     */
    @Nonnull
    private static DBEntity copy(final DBEntity entity) {
        // SerializationUtils.clone makes a deep copy by serializing and deserializing, so the
        // entity and everything it references must be serializable, and each copy costs a full
        // round trip.
        return (DBEntity) SerializationUtils.clone(entity);
    }

    @Override
    public ImmutableMap<EntityId, DBEntity> getEntitiesByIds(final Set<EntityId> entityIds) {
        // An empty request returns at once, without calling the cache or the DAO.
        if (entityIds.isEmpty()) {
            return ImmutableMap.of();
        }
        // Maps each cache key back to its id, since the cache answers by key.
        final ImmutableMap<String, EntityId> idsByKey = Maps.uniqueIndex(entityIds, EntityReadWriteDataServiceImpl::toKey);
        // getAll returns only the keys the cache holds; the rest are loaded below.
        final ImmutableMap<String, DBEntity> cached = _cache.getAll(EntityMemberServiceEhCacheName.ENTITY, idsByKey.keySet());

        final Map<EntityId, DBEntity> found = Maps.newHashMap();
        for (final Map.Entry<String, DBEntity> entry : cached.entrySet()) {
            // Hits are copied before they are handed out.
            found.put(idsByKey.get(entry.getKey()), copy(entry.getValue()));
        }
        // Only the ids the cache did not answer go to the DAO.
        final ImmutableSet<EntityId> toLoad = FluentIterable.from(entityIds).filter(id -> !found.containsKey(id)).toSet();
        if (!toLoad.isEmpty()) {
            final ImmutableMap<EntityId, DBEntity> loaded = _entityDAO.getEntitiesByIds(toLoad);
            final Map<String, DBEntity> toCache = Maps.newHashMap();
            for (final Map.Entry<EntityId, DBEntity> entry : loaded.entrySet()) {
                // The cache receives a copy while the caller gets the loaded object, so later
                // changes by the caller do not reach the cache.
                toCache.put(toKey(entry.getKey()), copy(entry.getValue()));
                found.put(entry.getKey(), entry.getValue());
            }
            // Ids the DAO does not return are not cached, so they are asked of the DAO again on
            // every call.
            _cache.putAll(EntityMemberServiceEhCacheName.ENTITY, toCache);
        }

        // keep the order of the requested ids
        final ImmutableMap.Builder<EntityId, DBEntity> result = ImmutableMap.builder();
        // With ids 1, 2 and 3, where 2 is cached and the DAO returns only 1, entity 1 is loaded
        // and cached and the result holds 1 then 2; 3 is left out.
        for (final EntityId id : entityIds) {
            final DBEntity entity = found.get(id);
            if (entity != null) {
                result.put(id, entity);
            }
        }
        return result.build();
    }

    @Override
    public ImmutableSetMultimap<EntityType, EntityId> getIdsByTypes(final Set<EntityType> entityTypes) {
        return _entityDAO.getIdsByTypes(entityTypes);
    }

    @Override
    public Map<EntityId, Optional<Integer>> getLastDriveChangeVersions(final Set<EntityId> entityIds) {
        // Goes through the cached read; a null last drive change becomes Optional.absent and ids
        // with no entity have no entry. The copy turns the lazily transformed view into a fixed
        // map.
        return ImmutableMap.copyOf(Maps.transformValues(getEntitiesByIds(entityIds),
                entity -> Optional.fromNullable(entity.getLastDriveChange())));
    }

    @Override
    public void deleteEntities(final Set<EntityId> entityIds) {
        // Stored rows are deleted first and the cache entries are evicted afterwards.
        _entityDAO.deleteEntities(entityIds);
        deleteEntityCache(entityIds);
    }

    @Override
    public void deleteEntity(final EntityId entityId) {
        _entityDAO.deleteEntity(entityId);
        deleteEntityCache(ImmutableSet.of(entityId));
    }

    @Override
    public void deleteEntityCache(final Set<EntityId> entityIds) {
        // Skips the cache call for an empty set.
        if (!entityIds.isEmpty()) {
            _cache.removeAll(EntityMemberServiceEhCacheName.ENTITY,
                    FluentIterable.from(entityIds).transform(EntityReadWriteDataServiceImpl::toKey).toSet());
        }
    }

    @Override
    public ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> getEntityLinkedEntityPrivacyByIds(
            final Set<EntityId> entityIds) {
        if (entityIds.isEmpty()) {
            return ImmutableListMultimap.of();
        }
        // Served by the DAO directly; linked-entity privacy is not cached here.
        return _entityDAO.getEntityLinkedEntityPrivacyByEntityIds(entityIds);
    }

    @Override
    public ImmutableListMultimap<EntityId, DBPrivacySelection> getPrivacySelectedAuthorities(final Set<EntityId> entityIds) {
        if (entityIds.isEmpty()) {
            return ImmutableListMultimap.of();
        }
        final ImmutableListMultimap.Builder<EntityId, DBPrivacySelection> result = ImmutableListMultimap.builder();
        for (final DBPrivacySelection selection : _entityDAO.getEntityPrivacies(entityIds)) {
            // Selections without an entity id cannot be grouped, so they are dropped.
            if (selection.getEntityId() != null) {
                result.put(selection.getEntityId(), selection);
            }
        }
        return result.build();
    }

    @Override
    public void saveEntityPrivacies(final EntityId entityId, final List<DBPrivacySelection> privacies) {
        _entityDAO.saveEntityPrivacies(entityId, privacies);
        // The entity is evicted after the privacy save, so the next getEntitiesByIds reloads it.
        deleteEntityCache(ImmutableSet.of(entityId));
    }

    @Override
    public void updateComponentPosition(final DBEntityComponent component) {
        _entityDAO.updateComponentPosition(component);
    }

    @Override
    public void updateEntity(final DBEntity entity) {
        // As with the other updates below, the DAO write comes first and then the one entity is
        // evicted.
        _entityDAO.updateEntity(entity);
        deleteEntityCache(ImmutableSet.of(entity.getId()));
    }

    @Override
    public void updateEntityDescription(final EntityId entityId, final String description, final DateTime modifyDate) {
        _entityDAO.updateEntityDescription(entityId, description, modifyDate);
        deleteEntityCache(ImmutableSet.of(entityId));
    }

    @Override
    public void updateEntityModifyDate(final EntityId entityId, final DateTime modifyDate) {
        _entityDAO.updateEntityModifyDate(entityId, modifyDate);
        deleteEntityCache(ImmutableSet.of(entityId));
    }

    @Override
    public void updateLastDriveChangeVersion(final EntityId entityId, final int lastDriveChangeVersion) {
        _entityDAO.updateLastDriveChangeVersion(entityId, lastDriveChangeVersion);
        deleteEntityCache(ImmutableSet.of(entityId));
    }
}
