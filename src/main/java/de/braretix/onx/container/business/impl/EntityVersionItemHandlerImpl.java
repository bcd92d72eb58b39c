package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.business.EntityVersionItemHandler;
import de.braretix.onx.container.business.EntityVersionReadWriteDataService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.server.model.EntityVersionItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link EntityVersionItemHandler}: the items of the stored entity versions.
 */
@Service
public class EntityVersionItemHandlerImpl implements EntityVersionItemHandler {

    @Autowired
    private EntityVersionReadWriteDataService _entityVersionDataService;

    @Override
    public ImmutableMap<EntityVersionId, EntityVersionItem> getByIds(final ImmutableSet<EntityVersionId> ids) {
        final ImmutableMap.Builder<EntityVersionId, EntityVersionItem> result = ImmutableMap.builder();
        for (final EntityVersion version : _entityVersionDataService.getByIdsAsMap(ids).values()) {
            result.put(version.getId(), new EntityVersionItem(version));
        }
        return result.build();
    }
}
