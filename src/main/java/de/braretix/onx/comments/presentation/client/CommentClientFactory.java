/*
 * Gives comment UI code a single-comment view bound to its presenter and the asynchronous comments
 * RPC proxy.
 */
package de.braretix.onx.comments.presentation.client;

import de.braretix.onx.comments.presentation.client.ui.SingleCommentView;
import de.braretix.onx.comments.presentation.shared.CommentsRemoteServiceAsync;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface CommentClientFactory {

	@Nonnull
	SingleCommentView singleComponentView(
			@Nonnull SingleCommentView.Presenter commentPresenter);

	/**
	 * Callers in this module use the returned proxy for addComment, editComment and deleteComment
	 * requests.
	 */
	@Nonnull
	CommentsRemoteServiceAsync controller();

}
