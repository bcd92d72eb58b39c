/*
 * Describes the creation of a comment as a server event, carrying the stored comment and the
 * persons mentioned in it. Both values are set once in the constructor and only read afterwards.
 */
package de.braretix.onx.comments.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A comment was written.
 */
@ParametersAreNonnullByDefault
public class CommentCreatedEvent implements ServerEvent {

    /**
     * The stored comment as written.
     */
    private final DBComment _comment;

    /**
     * Every person mentioned in the new comment.
     */
    private final ImmutableSet<PersonId> _mentionedPersons;

    public CommentCreatedEvent(final DBComment comment, final ImmutableSet<PersonId> mentionedPersons) {
        _comment = comment;
        _mentionedPersons = mentionedPersons;
    }

    @Nonnull
    public DBComment getComment() {
        return _comment;
    }

    @Nonnull
    public ImmutableSet<PersonId> getMentionedPersons() {
        return _mentionedPersons;
    }

    @Override
    public String toString() {
        // Lists both fields, for logging the event.
        return MoreObjects.toStringHelper(this)
                .add("comment", _comment)
                .add("mentionedPersons", _mentionedPersons)
                .toString();
    }
}
