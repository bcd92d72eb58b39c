/*
 * Immutable server event raised with the id of a published posting and the persons mentioned in
 * it. Both values are fixed at construction and exposed only through getters.
 */
package de.braretix.onx.workstream.business.event;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A posting was published in a workstream.
 */
@ParametersAreNonnullByDefault
public class MicroblogPostingPublishedEvent implements ServerEvent {

    private final WorkstreamMessageId _workstreamMessageId;

    /**
     * Stored exactly as passed; because it is an ImmutableSet, listeners cannot change it. It
     * holds all mentions, whereas the update event carries only those added by an edit.
     */
    private final ImmutableSet<PersonId> _mentionedPersons;

    public MicroblogPostingPublishedEvent(final WorkstreamMessageId workstreamMessageId, final ImmutableSet<PersonId> mentionedPersons) {
        _workstreamMessageId = workstreamMessageId;
        _mentionedPersons = mentionedPersons;
    }

    @Nonnull
    public WorkstreamMessageId getWorkstreamMessageId() {
        return _workstreamMessageId;
    }

    @Nonnull
    public ImmutableSet<PersonId> getMentionedPersons() {
        return _mentionedPersons;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("workstreamMessageId", _workstreamMessageId)
                .add("mentionedPersons", _mentionedPersons)
                .toString();
    }
}
