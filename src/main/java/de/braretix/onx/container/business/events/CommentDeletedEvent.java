package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.comments.shared.model.db.DBComment;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a comment was deleted; a kind of {@link ItemDeletedEvent} that carries the comment.
 */
@ParametersAreNonnullByDefault
public class CommentDeletedEvent extends ItemDeletedEvent {

    private final DBComment _comment;

    public CommentDeletedEvent(final DBComment comment) {
        // A null comment fails here on getId(), so the id given to ItemDeletedEvent always matches
        // the carried comment.
        super(comment.getId());
        _comment = comment;
    }

    /**
     * @return the deleted comment
     */
    @Nonnull
    public DBComment getComment() {
        return _comment;
    }

    @Override
    public String toString() {
        // Prints only the comment, not the id held by the superclass.
        return MoreObjects.toStringHelper(this)
            .add("comment", _comment)
            .toString();
    }
}
