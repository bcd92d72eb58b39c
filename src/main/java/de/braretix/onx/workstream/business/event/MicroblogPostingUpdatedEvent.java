/*
 * Immutable server event for an edited posting, carrying the posting id, the person who made the
 * edit and a set of newly mentioned persons. All three are fixed at construction and exposed only
 * through getters.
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
 * A posting was edited.
 */
@ParametersAreNonnullByDefault
public class MicroblogPostingUpdatedEvent implements ServerEvent {

    private final WorkstreamMessageId _workstreamMessageId;

    /**
     * The editor is recorded separately and may differ from the author carried by the saved event.
     */
    private final PersonId _editorPersonId;

    /**
     * Holds only the added mentions, as the constructor receives them, unlike the published event,
     * which carries the full set of mentioned persons.
     */
    private final ImmutableSet<PersonId> _addedMentionedPersons;

    public MicroblogPostingUpdatedEvent(final WorkstreamMessageId workstreamMessageId, final PersonId editorPersonId, final ImmutableSet<PersonId> addedMentionedPersons) {
        _workstreamMessageId = workstreamMessageId;
        _editorPersonId = editorPersonId;
        _addedMentionedPersons = addedMentionedPersons;
    }

    @Nonnull
    public WorkstreamMessageId getWorkstreamMessageId() {
        return _workstreamMessageId;
    }

    @Nonnull
    public PersonId getEditorPersonId() {
        return _editorPersonId;
    }

    @Nonnull
    public ImmutableSet<PersonId> getAddedMentionedPersons() {
        return _addedMentionedPersons;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("workstreamMessageId", _workstreamMessageId)
                .add("editorPersonId", _editorPersonId)
                .add("addedMentionedPersons", _addedMentionedPersons)
                .toString();
    }
}
