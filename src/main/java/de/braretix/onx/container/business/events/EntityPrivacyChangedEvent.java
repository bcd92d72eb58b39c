/*
 * Names one entity and which of its privacy types changed, without the old or new values, so
 * receivers re-read the current settings for those types.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when privacy settings of an entity changed.
 */
@ParametersAreNonnullByDefault
public class EntityPrivacyChangedEvent implements ServerEvent {

    private final EntityId _entityId;
    /**
     * Only the types that changed are listed, stored as passed. An empty set is accepted and means
     * no type is named.
     */
    private final ImmutableSet<DBPrivacyType> _changedPrivacies;

    public EntityPrivacyChangedEvent(final EntityId entityId, final ImmutableSet<DBPrivacyType> changedPrivacies) {
        _entityId = entityId;
        _changedPrivacies = changedPrivacies;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public ImmutableSet<DBPrivacyType> getChangedPrivacies() {
        return _changedPrivacies;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("entityId", _entityId)
            .add("changedPrivacies", _changedPrivacies)
            .toString();
    }
}
