/*
 * Mirrors CommentsRemoteService in the shape GWT RPC requires: each method keeps the name and
 * leading parameters of its synchronous counterpart, returns void, and takes an AsyncCallback last
 * whose type argument matches the synchronous return type. Results, and any ServiceException
 * thrown on the server, arrive later through the callback's onSuccess or onFailure.
 */
package de.braretix.onx.comments.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The async presentation of {@link CommentsRemoteService}.
 */
@ParametersAreNonnullByDefault
public interface CommentsRemoteServiceAsync {

  void addComment(String comment, String title, ItemId parentId, int start, boolean ascending,
      AsyncCallback<ListAndCount<GenericComment>> callback);

  void deleteComment(CommentId delCommentId, int start, boolean ascending,
      AsyncCallback<ListAndCount<GenericComment>> callback);

  void getCommentsByParentId(ItemId parentId, int start, boolean ascending,
      AsyncCallback<ListAndCount<GenericComment>> callback);

  /**
   * Receives the boxed Integer that the synchronous getCommentCount returns.
   */
  void getCommentCount(GlobalId parentId, AsyncCallback<Integer> callback);

  void editComment(CommentId commentId, String commentText,
      AsyncCallback<GenericComment> callback);

}
