package de.braretix.onx.common.presentation.client.ui.editor.impl;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.InlineCheckBox;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.editor.ButtonBarView;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Common UI element for editors to save and cancel changes.
 */
@ParametersAreNonnullByDefault
public class ButtonBarViewImpl implements ButtonBarView {

	/** interface for binder to generates ui form class */
	@UiTemplate("ButtonBarViewImpl.ui.xml")
	interface ButtonBarViewImplUIBinder extends UiBinder<FlowPanel, ButtonBarViewImpl> {
		// empty
	}

	/** the GWT uibinder instance for ui initialization */
	private static final ButtonBarViewImplUIBinder UIBINDER = GWT.create(ButtonBarViewImplUIBinder.class);

	/** widget that presents all edit buttons for the inline editor and is placed below the editor panel */
	@UiField
	FlowPanel _buttonPanel;

	/** checkbox to choose whether subscribers are notified on save */
	@UiField
	InlineCheckBox _sendNotificationToSubscribers;

	/** save editor button that stores changes to server */
	@UiField
	JCButton _saveButton;

	/** cancel editor button that closes editor and throws away changes */
	@UiField
	JCButton _cancelButton;

	/** presenter responsible for handling events */
	private final ButtonBarView.Presenter _presenter;

	/**
	 * Instantiates a new ButtonBarViewImpl
	 */
	public ButtonBarViewImpl(final ButtonBarView.Presenter presenter) {
		// The presenter is set before binding, since the bound click handlers call it.
		_presenter = presenter;
		// Binding fills all @UiField members; the returned panel is the same _buttonPanel used as
		// widget, so the return value is not kept.
		UIBINDER.createAndBindUi(this);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Widget asWidget() {
		return _buttonPanel;
	}

	/**
	 * Handler that is called by gwt if the save button was clicked.
	 * @param event The click event.
	 */
	@UiHandler("_saveButton")
	public void handleSaveClick(final ClickEvent event) {
		// The checkbox is read at click time, so the notify choice is whatever is ticked at that
		// moment, even when the checkbox is hidden.
		_presenter.onSave(_sendNotificationToSubscribers.getValue());
	}

	/**
	 * Handler that is called by gwt if the cancel button was clicked.
	 * @param event The click event.
	 */
	@UiHandler("_cancelButton")
	public void handleCancelClick(final ClickEvent event) {
		_presenter.onCancel();
	}

	/**
	 * Enables or disables the save button.
	 * @param enabled The button will be enabled if this parameter is <code>true</code>.
	 */
	@Override
	public void setSaveButtonEnabled(final boolean enabled) {
		_saveButton.setEnabled(enabled);
	}

	/**
	 * Remove the button bar panel from its parent.
	 */
	@Override
	public void removeFromParent() {
		// Only detaches the panel; the view stays usable and can be added again.
		_buttonPanel.removeFromParent();
	}

	/**
	 * Set the visibility of the notification checkbox
	 * @param visible The notification checkbox will be visible if this parameter is <code>true</code>.
	 */
	@Override
	public void setNotificationCheckBoxVisible(final boolean visible) {
		// Hiding the checkbox does not clear it; a ticked value is still passed on save.
		_sendNotificationToSubscribers.setVisible(visible);
	}
}
