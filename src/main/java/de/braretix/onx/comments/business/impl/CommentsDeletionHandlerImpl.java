/*
 * Deletes the comments of items that are being deleted, as one step of the cascade deletion. It
 * looks up the comment ids of the deleted parents, first runs the cascade deletion for those
 * comments so their own dependents go first, and then deletes the comments themselves. A parent
 * set without comments ends the step at once.
 */
package de.braretix.onx.comments.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.comments.business.CommentsDeletionHandler;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link CommentsDeletionHandler}: the comments of deleted items are deleted,
 * after the items that depend on them (their likes).
 */
@Service
public class CommentsDeletionHandlerImpl implements CommentsDeletionHandler {

    @Autowired
    private CommentsService _commentsService;

    /**
     * Injected as a lazy proxy, resolved only when first used.
     */
    @Autowired
    @Lazy
    private CascadeDeleteService _cascadeDeleteService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        // Grouped by parent; the parents themselves are not touched here.
        final ImmutableSetMultimap<ItemId, CommentId> comments = _commentsService.getCommentIdsByParentIds(parentIds);
        // Nothing to delete, so neither the cascade nor the comment deletion is started.
        if (comments.isEmpty()) {
            return;
        }
        // The ids of all parents merged into one set, one entry per comment.
        final ImmutableSet<CommentId> commentIds = ImmutableSet.copyOf(comments.values());
        // Must run before the comments are deleted, so whatever depends on a comment is deleted
        // while the comment still exists.
        _cascadeDeleteService.cascadeDelete(commentIds, deletionContext);
        // Deletes the comments in the same deletion context as the cascade above.
        _commentsService.deleteDependentComments(commentIds, parentIds, deletionContext);
    }
}
