/*
 * Exposes comments as container items by loading their stored form through the comments service
 * and wrapping each one in a CommentItem. Ids that load no comment are left out of the result.
 */
package de.braretix.onx.comments.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.comments.business.CommentsItemHandler;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.server.model.CommentItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link CommentsItemHandler} over the {@link CommentsService}.
 */
@Service
public class CommentsItemHandlerImpl implements CommentsItemHandler {

    @Autowired
    private CommentsService _commentsService;

    @Override
    public ImmutableMap<CommentId, CommentItem> getByIds(final ImmutableSet<CommentId> ids) {
        // filterValues drops entries whose comment is null, so the map may hold fewer ids than
        // asked for. transformValues wraps each remaining comment, and copyOf turns both lazy
        // views into one immutable map.
        return ImmutableMap.copyOf(Maps.transformValues(
                Maps.filterValues(_commentsService.getDBCommentByIds(ids), comment -> comment != null), CommentItem::new));
    }
}
