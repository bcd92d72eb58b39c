/*
 * Client event listing the joined entities in an immutable map keyed by entity id, built from
 * either one entity or any iterable of them.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * This event signals that one or more entities were joined.
 */
public class JoinEntityEvent implements ClientEvent {

    private final Map<EntityId, ? extends EntityInfo> _entities;

    public JoinEntityEvent(@Nonnull final EntityInfo entity) {
        _entities = ImmutableMap.of(entity.getId(), entity);
    }

    /**
     * An empty iterable yields an empty map; two entities with the same id make
     * ImmutableMap.Builder.build throw IllegalArgumentException.
     */
    public JoinEntityEvent(@Nonnull Iterable<? extends EntityInfo> values) {
        ImmutableMap.Builder<EntityId,EntityInfo> mapBuilder = ImmutableMap.builder();
        for (EntityInfo ei : values) {
            mapBuilder.put(ei.getId(), ei);
        }
        _entities = mapBuilder.build();
    }

    @Nonnull
    public Map<EntityId, ? extends EntityInfo> getEntities() {
        return _entities;
    }
}
