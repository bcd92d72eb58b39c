/*
 * Serves REST operations on comments attached to items: metadata, creation, update, lookup and
 * removal. Work goes through the comments service with the caller's authorization context; only
 * the metadata call checks rights here, the others hand the context to the service. A single
 * comment is returned by loading it, fetching its like status, and mapping both through a
 * converter from the factory. Updating reuses that lookup so the reply shows the stored state
 * after the edit.
 */
package de.braretix.connect.api.comment.controller;

import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.comment.converter.CommentConverterFactory;
import de.braretix.connect.api.comment.model.Comment;
import de.braretix.connect.api.comment.model.CommentPost;
import de.braretix.connect.api.comment.model.CommentUpdateModel;
import de.braretix.connect.api.comment.model.CommentsMetadata;
import de.braretix.connect.api.common.model.ResponseStatus;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.model.LikeStatus;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * REST-operations related to comment processing
 */
@Controller
@RequestMapping("${api.root}/v1/comment")
@Tag(name="Comment")
public class CommentController {
    /**
     * Injected by field; Spring sets all three before any handler runs.
     */
    @Autowired
    private CommentsService _commentsService;

    @Autowired
    private CommentConverterFactory _converterFactory;

    @Autowired
    private LikeService _likeService;

    @RequestMapping(value = "/metadata/{parentId}", method = RequestMethod.GET)
    @ResponseBody
    @Nonnull
    @Operation(description ="Fetches meta data (such as number of comments and user rights) for commenting of the given item.")
    public CommentsMetadata getCommentsMetadata(@Nonnull @PathVariable("parentId") ItemId parentId, @Nonnull @AuthorizedContext AuthorizationContext authCtx) {
        // Runs before the count so that a caller failing the read check never receives it.
        authCtx.check(parentId, StaticAction.COMMENTS_READ);
        // may only tests the create right instead of enforcing it, so a caller who can read but
        // not create still gets metadata with the flag false.
        return new CommentsMetadata(_commentsService.getCommentCount(parentId), authCtx.may(parentId, StaticAction.COMMENT_CREATE));
    }

    @RequestMapping(method = RequestMethod.POST)
    @ResponseBody
    @Nonnull
    @Operation(description ="Adds a new comment.")
    public CommentId addComment(@Nonnull @RequestBody CommentPost commentPost, @Nonnull @AuthorizedContext AuthorizationContext authContext) {
        // No check here; text, custom info, parent item and editor model go with the context to
        // the service, which returns the new comment's id.
        return _commentsService.addComment(commentPost.getText(), commentPost.getCustomInfo(), commentPost.getParentId(), commentPost.getEditorModel(), authContext);
    }

    @RequestMapping(value = "/{commentId}", method = RequestMethod.PUT)
    @ResponseBody
    @Nonnull
    @Operation(description ="Updates the comment")
    public Comment updateComment(@Nonnull @PathVariable("commentId") CommentId commentId, @Nonnull @RequestBody CommentUpdateModel updateModel, @Nonnull @AuthorizedContext AuthorizationContext authContext) {
    	final CommentsService commentsService = _commentsService;
    	// Text is trimmed before storing, so the update model must carry non-null text.
    	commentsService.editComment(commentId, updateModel.getText().trim(), updateModel.getEditorModel(), authContext);
    	// Reloads through getComment so the response is the converted comment with current like
    	// status rather than the update model.
    	return getComment(commentId, authContext);
    }

    @RequestMapping(value = "/{commentId}", method = RequestMethod.GET)
    @ResponseBody
    @Nonnull
    @Operation(description ="Gets a comment by the given id.")
    public Comment getComment(@Nonnull @PathVariable("commentId") CommentId commentId, @Nonnull @AuthorizedContext AuthorizationContext authContext) {
    	final GenericComment genericComment = ObjectUtil.checkNotNull(_commentsService.getComment(commentId, authContext));
    	final CommentId id = genericComment.getId();
    	// Asks for a one-element id set, since the like service takes a set of comment ids and
    	// returns a map keyed by them.
    	final ImmutableMap<CommentId, LikeStatus> likes = _likeService.getLikes(ImmutableSet.of(id), authContext);
        // The factory builds a converter bound to the like map, which is then applied to the
        // single loaded comment.
        return _converterFactory.converter(likes).apply(genericComment);
    }

    @RequestMapping(value = "/{commentId}", method = RequestMethod.DELETE)
    @ResponseBody
    @Nonnull
    @Operation(description ="Removes a comment.")
    public ResponseStatus deleteComment(@Nonnull @PathVariable("commentId") CommentId commentId, @Nonnull @AuthorizedContext AuthorizationContext authContext) {
    	// Deletion rights are left to the service via the context; if it does not throw, SUCCESS
    	// is returned unconditionally.
    	_commentsService.deleteComment(commentId, authContext);
    	return ResponseStatus.SUCCESS;
    }

}
