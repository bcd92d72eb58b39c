/*
 * Dialog that sends a contact (friend) request to one person, with an optional message. The body
 * is an inner composite bound from a template. Its link toggles a message text area, and the link
 * text switches between an add and a remove label. OK disables both buttons and sends the
 * invitation, including the message only while the area is visible. On success it hides the
 * dialog, fires a workstream refresh event and calls the optional callback. Cancel just hides the
 * dialog.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.client.mediator.Callback;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.NoHistoryHyperlink;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.GrowingTextArea;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.workstream.presentation.client.events.WorkstreamChangedEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class InviteAsFriendWidget extends JCDialogBox
{
	@UiTemplate("templates/InviteAsFriendWidget.ui.xml")
	interface InviteAsFriendWidgetUIBinder extends UiBinder<HTMLPanel, InviteAsFriendWidgetContent>
	{
	}

	private static final ProfileConstants PROFILE = I18nMediator.PROFILE;

	private static final InviteAsFriendWidgetUIBinder UI_BINDER = GWT.create(InviteAsFriendWidgetUIBinder.class);

	final class InviteAsFriendWidgetContent extends Composite
	{


		@UiField
		NoHistoryHyperlink _showHideMessage;

		@UiField
		GrowingTextArea _message;

		private InviteAsFriendWidgetContent()
		{
			initWidget(UI_BINDER.createAndBindUi(this));
		}

		@UiHandler("_showHideMessage")
		void onShowHideMessage(final ClickEvent e)
		{
			InviteAsFriendWidget.this.onShowHideMessage();
		}
	}

	private final InviteAsFriendWidgetContent _inviteAsFriendContent = new InviteAsFriendWidgetContent();

	private final PersonId _friendId;

	/**
	 * May be null; it is only called after a successful invitation.
	 */
	private final Callback _onOkCallback;

	private final JCButton _okButton = new JCButton(I18nMediator.PROFILE.askForContact());

	private final JCButton _cancelButton = new JCButton(I18nMediator.BASIC_CONSTANTS.cancel());

	public InviteAsFriendWidget(@Nonnull final PersonId friendId, @Nullable final Callback onOkCallback)
	{
		this._friendId = friendId;
		this._onOkCallback = onOkCallback;

		this._okButton.addClickHandler(new ClickHandler()
		{

			@Override
			public void onClick(final ClickEvent event)
			{
				onOk();
			}
		});

		this._cancelButton.addClickHandler(new ClickHandler()
		{

			@Override
			public void onClick(final ClickEvent event)
			{
				onCancel();
			}
		});


		addButton(_okButton);
		addButton(_cancelButton);

		// Sets the dialog caption; the body content comes from the bound template.
		setText(PROFILE.reallyAskForContact());
		setContent(_inviteAsFriendContent);
	}

	/**
	 * The visibility of the text area is the only state. The link text always offers the opposite
	 * action of the current state.
	 */
	private void onShowHideMessage()
	{
		if (_inviteAsFriendContent._message.isVisible())
		{
			_inviteAsFriendContent._message.setVisible(false);
			_inviteAsFriendContent._showHideMessage.setText(PROFILE.contactMessageAdd());
		}
		else
		{
			_inviteAsFriendContent._message.setVisible(true);
			_inviteAsFriendContent._showHideMessage.setText(PROFILE.contactMessageRemove());
		}

	}

	private void onCancel()
	{
		hide();
	}

	private void onOk()
	{
		// A hidden message is sent as null, so text typed and then hidden by the toggle is not
		// sent.
		final String message = _inviteAsFriendContent._message.isVisible() ? _inviteAsFriendContent._message.getText() : null;
		// Both buttons stay disabled while the request is pending, so OK cannot send a second
		// invitation and Cancel cannot close the dialog mid-request.
		_okButton.setEnabled(false);
		_cancelButton.setEnabled(false);
		ClientFactoryImpl.INSTANCE.personClientFactory().friendsController().invitePerson(_friendId, message,
				new ErrorHandlingAsyncCallback<Void>()
				{

					@Override
					public void handleSuccess(final Void result)
					{
						InviteAsFriendWidget.this.hide();
						// Requests a workstream refresh so views showing the workstream can
						// reflect the new request.
						ClientFactoryImpl.INSTANCE.eventManager().handleEvent(
								new WorkstreamChangedEvent(WorkstreamChangedEvent.EventType.REFRESH_WORKSTREAM));
						if (_onOkCallback != null)
						{
							_onOkCallback.call();
						}
					}

					@Override
					public void finishedHook()
					{
						_okButton.setEnabled(true);
						_cancelButton.setEnabled(true);
					}

				});
	}
}
