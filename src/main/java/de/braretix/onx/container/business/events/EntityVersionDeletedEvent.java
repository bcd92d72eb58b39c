/*
 * Wraps a deleted version and exposes its entity id through a delegating getter, so receivers
 * keyed by entity need not unpack the version.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a version was deleted.
 */
@ParametersAreNonnullByDefault
public class EntityVersionDeletedEvent implements ServerEvent {

    private final EntityVersion _version;

    public EntityVersionDeletedEvent(final EntityVersion version) {
        _version = version;
    }

    @Nonnull
    public EntityVersion getVersion() {
        return _version;
    }

    @Nonnull
    public EntityId getEntityId() {
        // Reads the id from the stored version on each call instead of caching it, so the result
        // is whatever the version object reports at that moment.
        return _version.getEntityId();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("version", _version)
            .toString();
    }
}
