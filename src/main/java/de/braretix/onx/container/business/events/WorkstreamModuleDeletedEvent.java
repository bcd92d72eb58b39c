/*
 * Carries the ids of deleted workstream messages as an event, held in an immutable set that the
 * getter returns directly, with toString listing them for logs.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when the workstream of an entity was deleted with its microblog postings.
 */
@ParametersAreNonnullByDefault
public class WorkstreamModuleDeletedEvent implements ServerEvent {

    private final ImmutableSet<WorkstreamMessageId> _deletedMicroblogs;

    public WorkstreamModuleDeletedEvent(final ImmutableSet<WorkstreamMessageId> deletedMicroblogs) {
        // ImmutableSet.copyOf throws NullPointerException for a null set, so a missing argument
        // fails when the event is built rather than in a listener.
        _deletedMicroblogs = ImmutableSet.copyOf(deletedMicroblogs);
    }

    @Nonnull
    public ImmutableSet<WorkstreamMessageId> getDeletedMicroblogs() {
        return _deletedMicroblogs;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("deletedMicroblogs", _deletedMicroblogs)
            .toString();
    }
}
