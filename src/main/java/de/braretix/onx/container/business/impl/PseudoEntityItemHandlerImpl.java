/*
 * Resolves pseudo-entity ids to items. Each id's string is looked up as an entity type name, and
 * only ids naming a type that the entity configuration defines get an item. Other ids are left out
 * of the map, so callers see missing keys rather than errors.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.container.business.PseudoEntityItemHandler;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.PseudoEntityItemId;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link PseudoEntityItemHandler}: the pseudo entity of an entity type (named by
 * the type) exists for every configured entity type.
 */
@Service
public class PseudoEntityItemHandlerImpl implements PseudoEntityItemHandler {

    @Autowired
    @Lazy
    private EntityConfigService _entityConfig;

    @Override
    public ImmutableMap<PseudoEntityItemId, PseudoEntityItem> getByIds(final ImmutableSet<PseudoEntityItemId> ids) {
        final ImmutableMap.Builder<PseudoEntityItemId, PseudoEntityItem> result = ImmutableMap.builder();
        for (final PseudoEntityItemId id : ids) {
            // This may be null when the string names no entity type; the check below skips that
            // case.
            final EntityType type = EntityType.getEntityTypeByName(id.getId());
            // An id naming a real type that is not configured is dropped as well.
            if (type != null && _entityConfig.entityTypeDefined(type)) {
                result.put(id, new PseudoEntityItem(type));
            }
        }
        return result.build();
    }
}
