/*
 * Edits one existing comment in a dialog. show(comment) stores the comment's id, forbids
 * submitting empty or unchanged text, and opens the dialog prefilled with the current text. As the
 * dialog's ParentPresenter it receives the submitted text and sends editComment through the
 * comments RPC proxy with the stored id. On success it passes the returned comment to the owning
 * SingleCommentPresenter, which redraws its row. show must run before any submit, because
 * _commentId is set only there.
 */
package de.braretix.onx.comments.presentation.client.ui;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.gwt.user.client.ui.MessageComposerDialogPresenter;
import de.braretix.gwt.user.client.ui.MessageComposerPresenter;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.presentation.client.ClientFactory;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EditCommentPresenter
		implements
		de.braretix.gwt.user.client.ui.MessageComposerPresenter.ParentPresenter<GenericComment> {
	private final ClientFactory _clientFactory;
	private final SingleCommentPresenter _parent;

	private final MessageComposerDialogPresenter<GenericComment> _messageComposerDialogPresenter;
	/**
	 * Overwritten on each show, so one instance can be reused for successive edits.
	 */
	private CommentId _commentId;
	private final MessageComposerPresenter<GenericComment> _composer;

	public EditCommentPresenter(final ClientFactory clientFactory,
			final SingleCommentPresenter parent) {
		_clientFactory = clientFactory;
		_parent = parent;

		// The dialog opens with an empty text; show supplies the real one.
		_messageComposerDialogPresenter = new MessageComposerDialogPresenter<>(
				clientFactory, this, clientFactory.localizedMessages().commentConstants()
						.editCommentHeadline(), "");
		_composer = _messageComposerDialogPresenter.messageComposerPresenter();
		_composer.setAutoHideSubmitPanel(false);
		_composer.setSubmitButtonText(clientFactory.localizedMessages().basicConstants().save());
		_composer.setCancelVisible(true);
	}

	public void show(final GenericComment comment) {
		_commentId = comment.getId();

		// With the old text forbidden, pressing save without changes never reaches the server.
		_composer.setForbiddenTexts(ImmutableSet.of("", comment.getText()));
		_messageComposerDialogPresenter.setTextAndShow(comment.getText());
	}

	@Override
	public void onSubmit(final String text,
			final AsyncCallback<GenericComment> callback) {
		// Sends the id stored by the latest show together with the new text; the dialog's callback
		// then leads to onSubmitSuccess.
		_clientFactory.commentClientFactory().controller().editComment(_commentId, text, callback);
	}

	@Override
	public void onCancel() {
		// nothing to do
	}

	@Override
	public void onSubmitFailure() {
		// nothing to do
	}

	@Override
	public void onSubmitSuccess(final GenericComment result) {
		// Only this row is redrawn; no CommentsChangedEvent is sent, so other lists showing the
		// comment are not refreshed.
		_parent.showComment(result);
	}

}
