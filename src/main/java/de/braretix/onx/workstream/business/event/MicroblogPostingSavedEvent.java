/*
 * Immutable server event that pairs a saved posting's id with the id of its author; both are fixed
 * at construction and printed by toString.
 */
package de.braretix.onx.workstream.business.event;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A posting was saved.
 */
@ParametersAreNonnullByDefault
public class MicroblogPostingSavedEvent implements ServerEvent {

    private final WorkstreamMessageId _workstreamMessageId;

    /**
     * Only the author's id is carried, so listeners that need more about the posting have to load
     * it through the message id.
     */
    private final PersonId _authorId;

    public MicroblogPostingSavedEvent(final WorkstreamMessageId workstreamMessageId, final PersonId authorId) {
        _workstreamMessageId = workstreamMessageId;
        _authorId = authorId;
    }

    @Nonnull
    public WorkstreamMessageId getWorkstreamMessageId() {
        return _workstreamMessageId;
    }

    @Nonnull
    public PersonId getAuthorId() {
        return _authorId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("workstreamMessageId", _workstreamMessageId)
                .add("authorId", _authorId)
                .toString();
    }
}
