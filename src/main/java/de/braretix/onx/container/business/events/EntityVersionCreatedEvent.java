/*
 * Holds only the new version. No creator id is recorded, and the entity id is reachable through
 * the version, as EntityVersionDeletedEvent shows.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a version was created.
 */
@ParametersAreNonnullByDefault
public class EntityVersionCreatedEvent implements ServerEvent {

    /**
     * Final and assigned once, so the event always refers to the version object given at
     * construction.
     */
    private final EntityVersion _version;

    public EntityVersionCreatedEvent(final EntityVersion version) {
        _version = version;
    }

    @Nonnull
    public EntityVersion getVersion() {
        return _version;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("version", _version)
            .toString();
    }
}
