/*
 * Implements comment storage by running named iBATIS statements of the "Comments" namespace
 * through one statement builder. Lookups by id or by parent return an empty result for an empty
 * input without touching the database. Lookups with a non-empty input pass the id set through
 * partition and map the rows into a map or multimap.
 */
package de.braretix.onx.comments.integration.persistence.ibatis;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.comments.integration.persistence.CommentsDAO;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stores the comments with iBATIS (statements of the namespace "Comments").
 */
@Service("ibatisCommentsDAO")
@ParametersAreNonnullByDefault
public class IbatisCommentsDAO implements CommentsDAO {

    private final IbatisStatementBuilder _ibatisBuilder;

    @Autowired
    public IbatisCommentsDAO(final StatementBuilderFactory statementBuilderFactory) {
        _ibatisBuilder = statementBuilderFactory.ibatistStatementBuilder("Comments");
    }

    @Override
    public CommentId addComment(final DBComment comment) {
        // get() yields the id of the inserted comment, returned as the new comment's id.
        return _ibatisBuilder.insert("insertComment").param(comment).get();
    }

    @Override
    public ImmutableMap<CommentId, DBComment> getDBCommentsByIds(final Set<CommentId> ids) {
        // Returns early so no statement runs with an empty id list.
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        // Keyed by the "id" property; the value argument is null here, unlike the count query
        // below, which names a column.
        return _ibatisBuilder.select("getCommentsByIds").partition(ids).asMap("id", null);
    }

    @Override
    public void deleteComments(final Set<CommentId> ids) {
        // An empty set deletes nothing and runs no statement.
        if (!ids.isEmpty()) {
            _ibatisBuilder.delete("deleteComments").partition(ids);
        }
    }

    @Override
    public ImmutableMap<ItemId, Integer> getCommentCounts(final Set<ItemId> parentIds) {
        if (parentIds.isEmpty()) {
            return ImmutableMap.of();
        }
        // Maps each parent to its "count" column; parents without comments have no row and so no
        // entry.
        return _ibatisBuilder.select("getCommentCountsByParentIds").partition(parentIds).asMap("parentId", "count");
    }

    @Override
    public ImmutableListMultimap<ItemId, CommentId> getCommentIdsByParentIds(final Set<ItemId> parentIds) {
        if (parentIds.isEmpty()) {
            return ImmutableListMultimap.of();
        }
        // Groups the comment ids under their parent, in the row order of the statement.
        return _ibatisBuilder.select("getCommentIdsByParentIds").partition(parentIds).asListMultimap("parentId", "id");
    }

    @Override
    public void setCommentText(final CommentId id, final String text, @Nullable final String editorModel,
            final PersonId editorId, final Date editedAt) {
        // editorModel may be null and is bound as is, next to the editor and edit date of this
        // change.
        _ibatisBuilder.update("updateCommentText").param("id", id, "text", text, "editorModel", editorModel,
                "editorId", editorId, "editedAt", editedAt);
    }
}
