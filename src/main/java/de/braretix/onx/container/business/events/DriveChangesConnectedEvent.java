package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.DriveChangeId;

import org.joda.time.DateTime;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when drive changes were connected to entity versions, with the date of the version each change belongs to (absent for a change that was disconnected).
 */
@ParametersAreNonnullByDefault
public class DriveChangesConnectedEvent implements ServerEvent {

    /**
     * There is one entry per change, since map keys are unique. An absent date marks a
     * disconnected change, not a missing value.
     */
    private final ImmutableMap<DriveChangeId, Optional<DateTime>> _changes;

    public DriveChangesConnectedEvent(final ImmutableMap<DriveChangeId, Optional<DateTime>> changes) {
        // copyOf throws NullPointerException for a null map, so the failure happens when the event
        // is built rather than in a subscriber.
        _changes = ImmutableMap.copyOf(changes);
    }

    /**
     * @return the changes and the dates of their versions
     */
    @Nonnull
    public ImmutableMap<DriveChangeId, Optional<DateTime>> getChanges() {
        return _changes;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("changes", _changes)
            .toString();
    }
}
