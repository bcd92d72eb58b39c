/*
 * Maps entity ids to items built from the stored entities, loading all of them from the entity
 * service in one batch.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.business.EntityItemHandler;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link EntityItemHandler}: the items of the stored entities.
 */
@Service
public class EntityItemHandlerImpl implements EntityItemHandler {

    /**
     * The field is filled with a lazy proxy, so the entity service is only resolved on the first
     * call.
     */
    @Autowired
    @Lazy
    private EntityService _entityService;

    @Override
    public ImmutableMap<EntityId, EntityItem> getByIds(final ImmutableSet<EntityId> ids) {
        // Skips the service call for an empty set. Ids with no stored entity are simply absent
        // from the result.
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        final ImmutableMap.Builder<EntityId, EntityItem> result = ImmutableMap.builder();
        for (final DBEntity entity : _entityService.getByIds(ids).values()) {
            result.put(entity.getId(), new EntityItem(entity));
        }
        return result.build();
    }
}
