/*
 * A modal popup holding one text area and a submit button that forwards user actions to a
 * presenter. Editing the text calls onUpdate. The submit button hides the box and then calls
 * onSubmit. Closing the box calls onCancel. Until setPresenter runs, these events are dropped. The
 * presenter drives the popup through the setters: button label, enabled flags, focus and text.
 */
package de.braretix.gwt.user.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCModalBox;
import de.braretix.onx.common.presentation.client.ui.input.ValueChangeHandler;
import de.braretix.onx.common.presentation.client.ui.input.ValueInputWithInfo;
import de.braretix.onx.common.presentation.client.ui.input.ValueInputs;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MessageComposerPopupViewImpl extends JCModalBox implements MessageComposerPopupView {
	/**
	 * The constructor gives this button no label, so setSubmitButtonText must be called before
	 * showing the popup.
	 */
	private final JCButton _saveBtn;
	private final ValueInputWithInfo<String> _text;
	@CheckForNull
	private MessageComposerView.Presenter _presenter;
	
	public MessageComposerPopupViewImpl(final String title, final String textPlaceholder) {
		super(title);
		_saveBtn = new JCButton();
		_text = ValueInputs.createTextTextarea(textPlaceholder);
		
		getContent().add(_text);
		_text.addChangeHandler(new ValueChangeHandler<String>() {
			
			@Override
			public void onSelect(final String value) {
				// _presenter is null until setPresenter is called, so events fired before then are
				// ignored.
				if (_presenter != null) {
					_presenter.onUpdate();
				}
			}
		});
		// The cancel link's label comes from the shared localized constants rather than from a
		// constructor argument.
		addCancelLink(I18nMediator.BASIC_CONSTANTS.cancel());
		getFooter().add(_saveBtn);
		_saveBtn.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(final ClickEvent event) {
				// The modal is hidden before submitting; the presenter's success or failure
				// handling therefore runs with the popup already closed.
				hide();
				if (_presenter != null) {
					_presenter.onSubmit();
				}
			}
		});
		
		// Any close of the modal is reported to the presenter as a cancel.
		addCloseHandler(new JCModalBox.CloseHandler() {
			
			@Override
			public void onClose() {
				if (_presenter != null) {
					_presenter.onCancel();
				}
			}
		});
	}
	
	@Override
	public void setSubmitButtonText(final String submitButtonText) {
		_saveBtn.setText(submitButtonText);
	}
	
	@Override
	public void setFocus(final boolean focused) {
		_text.setFocus(focused);
	}
	
	@Override
	public String getText() {
		// Returns the text area's current value as typed; no trimming or validation happens here.
		return _text.get();
	}
	
	@Override
	public void clear() {
		_text.set("");
	}
	
	@Override
	public void setCancelVisible(final boolean cancelVisible) {
		//for bootstrap modal boxes this is unused
	}
	
	@Override
	public void setSubmitPanelVisible(final boolean submitPanelVisible) {
		//for bootstrap modal boxes this is unused		
	}
	
	@Override
	public void setText(final String text) {
		_text.set(text);
	}
	
	@Override
	public void setSubmitEnabled(final boolean submitEnabled) {
		// Only the button is toggled; the text area keeps its own enabled state via
		// setMessageTextEnabled.
		_saveBtn.setEnabled(submitEnabled);
	}
	
	@Override
	public void setMessageTextEnabled(final boolean messageTextEnabled) {
		_text.setEnabled(messageTextEnabled);
	}
	
	@Override
	public void setPresenter(final MessageComposerView.Presenter presenter) {
		// Replacing the presenter redirects all three handlers at once, because each reads this
		// field when it fires.
		_presenter = presenter;
	}
}
