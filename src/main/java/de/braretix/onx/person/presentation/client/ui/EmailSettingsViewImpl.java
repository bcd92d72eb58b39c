/*
 * Email-change section of the user data settings, built from a UiBinder template. It exposes the
 * current email label, the new-email field and the password box to the presenter through getters
 * and setters. It also shows or hides the new-email and password rows. Change listeners,
 * validation errors and error clearing all go to the new-email field only.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;

import de.braretix.onx.common.presentation.client.ui.ValidatableTextBoxWidget;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.person.presentation.client.UserDataSettingsPresenter;

import java.util.Collection;
import java.util.Map;

public class EmailSettingsViewImpl extends Composite implements UserDataSettingsPresenter.EmailSettingsView
{

	@UiTemplate("templates/EmailSettingsView.ui.xml")
	interface EmailSettingsViewUIBinder extends UiBinder<HTMLPanel, EmailSettingsViewImpl>
	{
	}

	private static final EmailSettingsViewUIBinder UI_BINDER = GWT.create(EmailSettingsViewUIBinder.class);

	@UiField
	Label _currentEmail;

	@UiField
	ValidatableTextBoxWidget _newEmail;

	@UiField
	PasswordTextBox _password;

	@UiField
	DivElement _newEmailRow;

	@UiField
	DivElement _passwordRow;

	public EmailSettingsViewImpl()
	{
		initWidget(UI_BINDER.createAndBindUi(this));
		_newEmail.setAutocompleteOff();
		WidgetUtil.setAutocompleteOff(_password);
	}

	@Override
	public String getCurrentEmail()
	{
		return _currentEmail.getText();
	}

	@Override
	public String getNewEmail()
	{
		return _newEmail.getText();
	}

	@Override
	public String getPassword()
	{
		return _password.getText();
	}

	@Override
	public void setCurrentMail(final String text)
	{
		_currentEmail.setText(text);

	}

	@Override
	public void setNewEmail(final String text)
	{
		_newEmail.setText(text);

	}

	@Override
	public void setPassword(final String text)
	{
		_password.setText(text);

	}

	@Override
	public void setNewMailVisible(final boolean visible)
	{
		// The rows are plain DOM elements, so visibility is toggled through the static element
		// form of `setVisible` rather than on a widget.
		setVisible(_newEmailRow, visible);
	}

	@Override
	public void setNewMailEnabled(final boolean enabled)
	{
		_newEmail.setEnabled(enabled);
	}

	/**
	 * Only edits to the new-email field fire the handler; typing a password does not mark the
	 * section as changed.
	 */
	@Override
	public void addSectionHasChangesHandler(final ValueChangeHandler<String> handler)
	{
		_newEmail.addValueChangeHandler(handler);

	}

	/**
	 * The whole error map is handed to the new-email widget, which is the only field here that can
	 * display validation errors.
	 */
	@Override
	public void displayErrorMessage(final Map<String, Collection<ValidationError>> errors)
	{
		_newEmail.displayErrorMessage(errors);
	}

	@Override
	public void clearErrors()
	{
		_newEmail.clearErrorMessages();
	}

	@Override
	public void setPasswordVisible(final boolean visible)
	{
		setVisible(_passwordRow, visible);
	}

}
