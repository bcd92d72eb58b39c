/*
 * Declares the synchronous GWT RPC contract for comment operations; the server implements it and
 * the client calls it through CommentsRemoteServiceAsync. The relative path annotation binds it to
 * the mdlcomments endpoint under the module base URL. Server failures reach the caller as
 * ServiceException.
 */
package de.braretix.onx.comments.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@RemoteServiceRelativePath("/mdlcomments")
@ParametersAreNonnullByDefault
public interface CommentsRemoteService extends RemoteService {

  /**
   * Service location.
   */
  String URL = "/mdlcomments";

  /**
   * Like deleteComment and getCommentsByParentId, this takes start and ascending and answers with
   * a ListAndCount of GenericComment rather than the new comment alone; title may be null.
   */
  ListAndCount<GenericComment> addComment(String comment, @Nullable String title,
      ItemId parentID, final int start, final boolean ascending) throws ServiceException;

  @Nonnull
  ListAndCount<GenericComment> deleteComment(@Nullable CommentId delCommentId, final int start,
      final boolean ascending) throws ServiceException;

  ListAndCount<GenericComment> getCommentsByParentId(ItemId commentParent, int start,
      boolean ascending) throws ServiceException;

  Integer getCommentCount(GlobalId entityId) throws ServiceException;

  @Nonnull
  GenericComment editComment(CommentId commentId, String commentText) throws ServiceException;
}
