/*
 * Lets a message composer be used as a popup dialog. It builds a popup view from the client
 * factory and runs a MessageComposerPresenter on it. It puts itself between that presenter and the
 * real parent, and forwards each submit, cancel, failure and success callback to the parent
 * without changing it.
 */
package de.braretix.gwt.user.client.ui;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MessageComposerDialogPresenter<T> implements MessageComposerPresenter.ParentPresenter<T> {
	protected final MessageComposerPresenter<T> _messageComposerPresenter;
	private final MessageComposerPresenter.ParentPresenter<T> _parent;
	private final MessageComposerPopupView _view;
	
	public MessageComposerDialogPresenter(final ClientFactory clientfactory,
			final MessageComposerPresenter.ParentPresenter<T> parent, final String headline,
			final String textPlaceholder) {
		_parent = parent;
		_view = clientfactory.commonClientFactory().messageComposerPopupView(headline, textPlaceholder);
		// Passes itself as the parent, so the composer's callbacks come here first and are then
		// forwarded to _parent.
		_messageComposerPresenter = new MessageComposerPresenter<T>(clientfactory, this, _view);
	}
	
	/**
	 * Setting the text through the presenter also makes it the unchanged baseline used by the
	 * leave-page check, and refreshes the submit button before the popup appears.
	 */
	public void setTextAndShow(final String text) {
		_messageComposerPresenter.setText(text);
		_view.show();
	}
	
	@Nonnull
	public MessageComposerPresenter<T> messageComposerPresenter() {
		return _messageComposerPresenter;
	}
	
	@Override
	public void onSubmit(final String text, final AsyncCallback<T> callback) {
		_parent.onSubmit(text, callback);
	}
	
	@Override
	public void onCancel() {
		_parent.onCancel();
	}
	
	@Override
	public void onSubmitFailure() {
		_parent.onSubmitFailure();
	}
	
	@Override
	public void onSubmitSuccess(final T result) {
		_parent.onSubmitSuccess(result);
	}
}
