/*
 * Declares the operations on comments: reading stored comments by id or by the item they belong
 * to, counting them, adding, editing and deleting them, and building user-facing comments. Writes
 * take an authorization context with a user id, while reads that build GenericComment take one
 * with a locale.
 */
package de.braretix.onx.comments.business;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Map;
import java.util.Set;

/**
 * Comments on items.
 */
public interface CommentsService {

    DBComment getDBCommentById(CommentId commentId);

    /**
     * Bulk form of the single lookup, keyed by comment id.
     */
    Map<CommentId, DBComment> getDBCommentByIds(Set<CommentId> commentIds);

    CommentId addComment(String text, String customInfo, ItemId parentId, String editorModel, AuthorizationCheckContextWithUserId authorizationContext);

    void deleteComment(CommentId id, AuthorizationCheckContextWithUserId authorizationContext);

    Integer getCommentCount(ItemId parentId);

    /**
     * Counts for several parents at once, keyed by parent.
     */
    ImmutableMap<ItemId, Integer> getCommentsCounts(Set<? extends ItemId> parentIds);

    /**
     * Only the ids, grouped by parent, without loading the comments themselves.
     */
    ImmutableSetMultimap<ItemId, CommentId> getCommentIdsByParentIds(Set<? extends ItemId> parentIds);

    ImmutableListMultimap<ItemId, DBComment> getDBCommentsByParents(Set<? extends ItemId> parentIds);

    /**
     * maxCount and newestFirst shape the list for each parent; ListAndCount carries that list
     * together with a count.
     */
    ImmutableMap<ItemId, ListAndCount<GenericComment>> getCommentsByParentIds(Set<? extends ItemId> parentIds, int maxCount, boolean newestFirst, AuthorizationCheckContextWithLocale authorizationContext);

    ListAndCount<GenericComment> getCommentsByParentId(ItemId parentId, int maxCount, boolean newestFirst, AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * Takes both the comment ids and their parents, so it runs inside a cascade deletion started
     * for the parents.
     */
    void deleteDependentComments(Set<CommentId> ids, Set<? extends ItemId> parentIds, DeletionContext deletionContext);

    void editComment(CommentId id, String message, String quillDelta, AuthorizationCheckContextWithUserId authCtx);

    GenericComment getComment(CommentId id, AuthorizationCheckContextWithLocale authCtx);
}
