package de.braretix.onx.comments.integration.persistence;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Stores the comments.
 */
@ParametersAreNonnullByDefault
public interface CommentsDAO {

    /**
     * @return the id of the new comment
     */
    @Nonnull
    CommentId addComment(DBComment comment);

    /**
     * Keyed by comment id.
     */
    @Nonnull
    ImmutableMap<CommentId, DBComment> getDBCommentsByIds(Set<CommentId> ids);

    void deleteComments(Set<CommentId> ids);

    /**
     * @return the number of comments of each parent that has comments
     */
    @Nonnull
    ImmutableMap<ItemId, Integer> getCommentCounts(Set<ItemId> parentIds);

    /**
     * @return the ids of the comments of the parents, oldest first
     */
    @Nonnull
    ImmutableListMultimap<ItemId, CommentId> getCommentIdsByParentIds(Set<ItemId> parentIds);

    /**
     * Overwrites the text and editor model of one comment and records who edited it and when.
     * editorModel may be null.
     */
    void setCommentText(CommentId id, String text, @Nullable String editorModel, PersonId editorId, Date editedAt);
}
