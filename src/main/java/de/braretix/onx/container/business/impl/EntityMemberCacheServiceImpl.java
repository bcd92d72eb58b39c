/*
 * Drops cached memberships. One method covers entities that were deleted, and the other covers
 * persons and entities whose memberships changed. Both pass the ids on to the membership write
 * service. Deleted entities also clear the whole per-person cache.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityMemberCacheService;
import de.braretix.onx.container.business.EntityMemberWriteDataService;
import de.braretix.onx.container.business.impl.EntityMemberReadWriteDataServiceImpl.EntityMemberEhCacheName;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Drops cached memberships through the {@link EntityMemberWriteDataService}.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityMemberCacheServiceImpl implements EntityMemberCacheService {

    @Autowired
    private EntityMemberWriteDataService _entityMemberWriteDataService;

    @Autowired
    private EhcacheClient _cache;

    @Override
    public void invalidateCacheForDeletedEntities(final Set<EntityId> entityIds) {
        // An empty set returns at once, so the whole per-person cache is cleared only when at
        // least one entity was deleted.
        if (entityIds.isEmpty()) {
            return;
        }
        // The empty person set drops only what the write service keys by these entities.
        _entityMemberWriteDataService.invalidateCache(ImmutableSet.<PersonId>of(), entityIds);
        // the members of deleted entities are no longer known, so all memberships per person are dropped
        _cache.clear(EntityMemberEhCacheName.ROLES_BY_PERSON);
    }

    @Override
    public void invalidateCache(final Set<PersonId> personIds, final Set<EntityId> entityIds) {
        // Plain delegation; the write service decides which cache entries the two id sets remove.
        _entityMemberWriteDataService.invalidateCache(personIds, entityIds);
    }
}
