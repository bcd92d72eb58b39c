/*
 * Server endpoint for comment operations. Each method fetches the authorization context of the
 * current session user and passes it to CommentsService. Add and delete answer with the parent's
 * comment list reloaded after the change, limited by max and ordered by newestFirst, so the client
 * can redraw in one round trip. Edit answers with the single updated comment.
 */
package de.braretix.onx.comments.presentation.server;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.comments.presentation.shared.CommentsRemoteService;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommentsRemoteServiceImpl implements CommentsRemoteService {

  @Autowired
  private CommentsService _commentsService;

  @Autowired
  private SessionAuthorizationContextProvider _authorizationContextProvider;

  @Override
  public ListAndCount<GenericComment> addComment(final String text, final String customInfo, final ItemId parentId,
      final int max, final boolean newestFirst) {
    final AuthorizationContext authorizationContext = _authorizationContextProvider
        .getAuthorizationContextForCurrentUser();
    _commentsService.addComment(text, customInfo, parentId, null, authorizationContext);
    return _commentsService.getCommentsByParentId(parentId, max, newestFirst, authorizationContext);
  }

  @Override
  public ListAndCount<GenericComment> deleteComment(final CommentId id, final int max, final boolean newestFirst) {
    // The comment is read before deleting so that its parent id is still available for reloading
    // the parent's list afterwards.
    final DBComment comment = InvalidIdServiceException.check(_commentsService.getDBCommentById(id));
    final AuthorizationContext authorizationContext = _authorizationContextProvider
        .getAuthorizationContextForCurrentUser();
    _commentsService.deleteComment(id, authorizationContext);
    // The list is reloaded with the caller's context, using the parent id taken from the comment
    // read earlier.
    return _commentsService
        .getCommentsByParentId(comment.getParentId(), max, newestFirst, authorizationContext);
  }

  @Override
  public ListAndCount<GenericComment> getCommentsByParentId(final ItemId id, final int max, final boolean newestFirst) {
    final AuthorizationContext authorizationContext = _authorizationContextProvider
        .getAuthorizationContextForCurrentUser();
    return _commentsService.getCommentsByParentId(id, max, newestFirst, authorizationContext);
  }

  @Override
  public Integer getCommentCount(final GlobalId id) {
    final AuthorizationContext authorizationContext = _authorizationContextProvider
        .getAuthorizationContextForCurrentUser();

    // The count call takes no authorization context, so read permission on the target is checked
    // here first.
    authorizationContext.check(id, StaticAction.COMMENTS_READ);

    return _commentsService.getCommentCount(id);
  }

  @Override
  public GenericComment editComment(final CommentId id, final String text) {
    final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
    _commentsService.editComment(id, text, null, authCtx);
    // The comment is reloaded with the caller's context after editing, so the returned copy
    // carries the new text as the caller sees it.
    return InvalidIdServiceException.check(_commentsService.getComment(id, authCtx));
  }
}
