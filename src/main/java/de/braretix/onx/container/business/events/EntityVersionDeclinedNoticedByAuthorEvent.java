/*
 * Counterpart to EntityVersionAcceptedNoticedByAuthorEvent for declined versions. It wraps only
 * the version, and the class type alone tells receivers which outcome was acknowledged.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when the author has taken notice that his version was declined.
 */
@ParametersAreNonnullByDefault
public class EntityVersionDeclinedNoticedByAuthorEvent implements ServerEvent {

    /**
     * Set once by the constructor; getVersion returns this same reference on every call.
     */
    private final EntityVersion _version;

    public EntityVersionDeclinedNoticedByAuthorEvent(final EntityVersion version) {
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
