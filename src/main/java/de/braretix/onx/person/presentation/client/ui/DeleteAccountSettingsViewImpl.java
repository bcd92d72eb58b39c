/*
 * A view for deleting the account, built from a UiBinder template containing a password box, an
 * explanation and a confirmation panel. The constructor centers and styles the confirmation panel
 * and fills in the explanation from the basic constants. The presenter reads the entered password
 * through getPassword.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.PasswordTextBox;

import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.person.presentation.client.DeleteAccountSettingsPresenter;

public class DeleteAccountSettingsViewImpl extends Composite implements DeleteAccountSettingsPresenter.DeleteAccountSettingsView {

    @UiTemplate("templates/DeleteAccountSettingsView.ui.xml")
    interface DeleteAccountSettingsViewImplUIBinder extends UiBinder<HTMLPanel, DeleteAccountSettingsViewImpl> {
    }

    private static final DeleteAccountSettingsViewImplUIBinder UI_BINDER = GWT.create(DeleteAccountSettingsViewImplUIBinder.class);

    private static final BasicConstants BASIC_CONSTANTS = I18nMediator.BASIC_CONSTANTS;

    @UiField
    HorizontalPanel _confirmationPanel;

    @UiField
    PasswordTextBox _password;

    @UiField
    HTML _deleteAccountExplained;

    public DeleteAccountSettingsViewImpl() {
        // Binding must happen first, because it assigns the three @UiField fields used below.
        initWidget(UI_BINDER.createAndBindUi(this));

        _confirmationPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        _confirmationPanel.setStyleName("confirmPanel");
        // setHTML renders the constant as markup instead of escaping it as text.
        _deleteAccountExplained.setHTML(BASIC_CONSTANTS.deleteAccountExplained());
    }

    @Override
    public String getPassword() {
        // Returns the text exactly as typed, with no trimming, and an empty string when the box is
        // empty.
        return _password.getText();
    }
}
