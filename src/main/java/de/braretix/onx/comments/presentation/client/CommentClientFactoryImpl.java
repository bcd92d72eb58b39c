/*
 * Default CommentClientFactory on top of the shared ClientFactory. Each view request builds a new
 * SingleCommentViewImpl. The RPC proxy comes from CommentsMediator, so all callers share one
 * lazily created instance.
 */
package de.braretix.onx.comments.presentation.client;

import de.braretix.onx.comments.presentation.client.ui.SingleCommentView;
import de.braretix.onx.comments.presentation.client.ui.SingleCommentViewImpl;
import de.braretix.onx.comments.presentation.shared.CommentsRemoteServiceAsync;
import de.braretix.onx.common.presentation.client.ClientFactory;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class CommentClientFactoryImpl implements CommentClientFactory {

	private final ClientFactory _clientFactory;

	public CommentClientFactoryImpl(final ClientFactory clientFactory) {
		_clientFactory = clientFactory;
	}

	@Override
	public SingleCommentView singleComponentView(
			final SingleCommentView.Presenter presenter) {
		// A new view on every call, bound at construction to the given presenter and the shared
		// client factory.
		return new SingleCommentViewImpl(_clientFactory, presenter);
	}

	@Override
	public CommentsRemoteServiceAsync controller() {
		// The same singleton CommentListWidget fetches comments through, so all comment requests
		// go to one endpoint.
		return CommentsMediator.getInstance();
	}

}
