package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.business.events.ServerEvent;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a comment was deleted.
 */
@ParametersAreNonnullByDefault
public class CommentDeletedEvent implements ServerEvent {

    private final DBComment _comment;

    public CommentDeletedEvent(final DBComment comment) {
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
        return MoreObjects.toStringHelper(this)
            .add("comment", _comment)
            .toString();
    }
}
