/*
 * Renders the password-change section from a UiBinder template, with old, new and repeat password
 * boxes and a password validation widget. The presenter shows or hides the old-password and
 * validation rows, enables the three boxes together, reads their text and listens to value, key-up
 * and focus events. checkPassword passes the typed password on to the validation widget. The
 * constructor turns off browser autocomplete on all three boxes once binding has filled them.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.UIObject;

import de.braretix.onx.person.presentation.client.UserDataSettingsPresenter;

public class PasswordSettingsViewImpl extends Composite implements UserDataSettingsPresenter.PasswordSettingsView
{
    private static final PasswordSettingsViewUIBinder UI_BINDER = GWT.create(PasswordSettingsViewUIBinder.class);

    /**
     * The rows are plain DOM elements, not widgets, so their visibility goes through the static
     * UIObject.setVisible.
     */
    @UiField
    DivElement _oldPasswordRow;

    @UiField
    PasswordTextBox _oldPassword;

    @UiField
    PasswordTextBox _newPassword;

    @UiField
    PasswordTextBox _repeatPassword;

    @UiField
    DivElement _passwordValidationRow;

    @UiField
    PasswordValidationWidget _passwordValidation;

    public PasswordSettingsViewImpl()
    {
        initWidget(UI_BINDER.createAndBindUi(this));

        // This must run after createAndBindUi, because the password boxes are null until binding
        // assigns them.
        WidgetUtil.setAutocompleteOff(_newPassword);
        WidgetUtil.setAutocompleteOff(_oldPassword);
        WidgetUtil.setAutocompleteOff(_repeatPassword);
    }

    @Override
    public void enablePassword(final boolean enabled)
    {
        // Only the boxes are disabled; the rows stay visible unless setOldPasswordVisible or
        // setPasswordValidationVisible hide them.
        _oldPassword.setEnabled(enabled);
        _newPassword.setEnabled(enabled);
        _repeatPassword.setEnabled(enabled);
    }

    @Override
    public void setOldPasswordVisible(final boolean visible)
    {
        UIObject.setVisible(_oldPasswordRow, visible);
    }

    @Override
    public void setPasswordValidationVisible(final boolean visible)
    {
        // Hides the whole row, like the row toggle above.
        UIObject.setVisible(_passwordValidationRow, visible);
    }

    @Override
    public void addSectionHasChangesHandler(final ValueChangeHandler<String> handler)
    {
        // One handler is registered on all three boxes. Text boxes fire value-change events when
        // an edit is committed, not on each keystroke, so updates per keystroke come only from the
        // key-up handler on the new-password box.
        _oldPassword.addValueChangeHandler(handler);
        _newPassword.addValueChangeHandler(handler);
        _repeatPassword.addValueChangeHandler(handler);
    }

    @Override
    public void addNewPasswordKeyUpHandler(final KeyUpHandler handler)
    {
        _newPassword.addKeyUpHandler(handler);
    }

    @Override
    public void addNewPasswordFocusHandler(final FocusHandler handler)
    {
        _newPassword.addFocusHandler(handler);
    }

    @Override
    public String getNewPassword()
    {
        return _newPassword.getText();
    }

    @Override
    public String getOldPassword()
    {
        return _oldPassword.getText();
    }

    @Override
    public String getRepeatPassword()
    {
        return _repeatPassword.getText();
    }

    @Override
    public void checkPassword(final String password)
    {
        // The validation result is shown by the validation widget; this view keeps no state of its
        // own.
        _passwordValidation.checkPassword(password);
    }

    @UiTemplate("templates/PasswordSettingsView.ui.xml")
    interface PasswordSettingsViewUIBinder extends UiBinder<HTMLPanel, PasswordSettingsViewImpl>
    {
    }
}
