/*
 * Describes the editing of a comment as a server event, carrying the comment after the change and
 * the persons newly mentioned by it. The parent item is read from the comment rather than stored
 * separately.
 */
package de.braretix.onx.comments.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A comment was edited.
 */
@ParametersAreNonnullByDefault
public class CommentUpdatedEvent implements ServerEvent {

    private final DBComment _comment;

    /**
     * Only persons mentioned by the edit who were not mentioned before, so listeners can tell just
     * those persons.
     */
    private final ImmutableSet<PersonId> _addedMentionedPersons;

    public CommentUpdatedEvent(final DBComment comment, final ImmutableSet<PersonId> addedMentionedPersons) {
        _comment = comment;
        _addedMentionedPersons = addedMentionedPersons;
    }

    @Nonnull
    public DBComment getComment() {
        return _comment;
    }

    @Nonnull
    public ImmutableSet<PersonId> getAddedMentionedPersons() {
        return _addedMentionedPersons;
    }

    /**
     * @return the item the edited comment belongs to
     */
    @Nonnull
    public ItemId getParentId() {
        // Taken from the comment each time, so it always matches the carried comment.
        return _comment.getParentId();
    }

    @Override
    public String toString() {
        // Lists the comment and the added mentions, for logging the event.
        return MoreObjects.toStringHelper(this)
                .add("comment", _comment)
                .add("addedMentionedPersons", _addedMentionedPersons)
                .toString();
    }
}
