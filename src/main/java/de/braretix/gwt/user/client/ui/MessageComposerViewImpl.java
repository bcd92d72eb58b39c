/*
 * The UiBinder-based composer view: a JustEditor with submit and cancel buttons inside a submit
 * panel. Button clicks and attach or detach events of the root widget are passed to the presenter
 * once one is set. Text, focus and enabled state are read from and written to the editor. Hiding
 * the submit panel is delayed, while showing it is immediate.
 */
package de.braretix.gwt.user.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JustEditor;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MessageComposerViewImpl implements MessageComposerWidgetView {
	@UiTemplate("templates/MessageComposerViewImpl.ui.xml")
	interface MessageComposerViewImplUiBinder extends UiBinder<Widget, MessageComposerViewImpl> {}
	
	private static final MessageComposerViewImplUiBinder UIBINDER = GWT
			.create(MessageComposerViewImplUiBinder.class);
	
	@UiField
	HTMLPanel _submitPanel;
	
	@UiField
	JCButton _submitButton;
	@UiField
	JCButton _cancelButton;
	
	/**
	 * Created by this class instead of the binder, so the placeholder can be set before binding.
	 */
	@UiField(provided = true)
	final JustEditor _messageEditor = new JustEditor();
	@CheckForNull
	private Presenter _presenter;
	private final Widget _widget;
	
	public MessageComposerViewImpl(final String textPlaceholder) {
		_messageEditor.setPlaceholder(textPlaceholder);
		_widget = UIBINDER.createAndBindUi(this);
		// Attach events are forwarded so the presenter can register and remove its history-change
		// confirmation.
		_widget.addAttachHandler(new AttachEvent.Handler() {
			
			@Override
			public void onAttachOrDetach(final AttachEvent event) {
				if (_presenter != null) {
					_presenter.onAttachOrDetach(event.isAttached());
				}
			}
		});
		
	}
	
	@Override
	public void setSubmitButtonText(final String text) {
		_submitButton.setText(text);
	}
	
	@UiHandler("_submitButton")
	public void onSubmit(final ClickEvent e) {
		// Clicks that arrive before setPresenter has been called are ignored.
		if (_presenter != null) {
			_presenter.onSubmit();
		}
	}
	
	@UiHandler("_cancelButton")
	public void onCancel(final ClickEvent e) {
		if (_presenter != null) {
			_presenter.onCancel();
		}
	}
	
	@Override
	public String getText() {
		return _messageEditor.getContent();
	}
	
	@Override
	public void setFocus(final boolean focused) {
		_messageEditor.setFocus(focused);
	}
	
	@Override
	public void clear() {
		// Clearing writes an empty string, so getText then returns "".
		_messageEditor.setContent("");
	}
	
	@Override
	public void setCancelVisible(final boolean cancelVisible) {
		_cancelButton.setVisible(cancelVisible);
	}
	
	@Override
	public Widget asWidget() {
		return _widget;
	}
	
	@Override
	public void setSubmitPanelVisible(final boolean submitPanelVisible) {
		// hiding is delayed, showing happens immediately
		if (!submitPanelVisible) {
			// Hiding waits 150 ms; the timer captures the false argument and applies it when it
			// runs.
			final Timer t = new Timer() {
				
				@Override
				public void run() {
					_submitPanel.setVisible(submitPanelVisible);
				}
			};
			t.schedule(150);
		} else {
			_submitPanel.setVisible(submitPanelVisible);
		}
	}
	
	@Override
	public void setText(final String text) {
		_messageEditor.setContent(text);
	}
	
	private static final String STYLE_NAME_BUTTON_DISABLED = "jsw-MessageComposerWidget-button-disabled";
	
	@Override
	public void setSubmitEnabled(final boolean submitEnabled) {
		_submitButton.setEnabled(submitEnabled);
		// Adds the disabled style class when submit is off and removes it when submit is on, so
		// the look matches the enabled state.
		_submitButton.setStyleName(STYLE_NAME_BUTTON_DISABLED, !submitEnabled);
	}
	
	@Override
	public void setMessageTextEnabled(final boolean messageTextEnabled) {
		_messageEditor.setEnabled(messageTextEnabled);
	}
	
	@Override
	public void setPresenter(final Presenter presenter) {
		_presenter = presenter;
		// The editor gets the same presenter, so its text events (such as update, focus and blur)
		// reach the presenter as well.
		_messageEditor.setPresenter(presenter);
	}
}
