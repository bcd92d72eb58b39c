/*
 * Declares the write side of the badge data on top of the entity info setters, so one object can
 * be filled field by field; each setter here accepts null.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The setters of the {@link EntityBadge} data.
 */
public interface EntityBadgeSetters extends EntityInfoSetters {

    void setDescription(@Nullable String description);

    void setLinkedEntities(@Nullable List<EntityInfo> linkedEntities);

    void setVersion(@Nullable EntityVersionClientModel version);

    void setLastPublicVersion(@Nullable EntityVersionClientModel lastPublicVersion);
}
