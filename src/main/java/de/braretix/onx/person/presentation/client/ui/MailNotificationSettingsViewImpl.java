/*
 * Shows two e-mail notification checkboxes from a UiBinder template: one for chat messages and one
 * for items that concern the user. The presenter sets each box's value, visibility and label HTML
 * and reads the values back. Only the concern-me box reports user changes through
 * addSectionHasChangesHandler.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;

import de.braretix.onx.common.presentation.client.ui.InlineCheckBox;
import de.braretix.onx.person.presentation.client.MailNotificationSettingsPresenter;

public class MailNotificationSettingsViewImpl extends Composite implements MailNotificationSettingsPresenter.MailNotificationSettingsView
{
    private static final MailNotificationSettingsViewImplUIBinder UI_BINDER = GWT.create(MailNotificationSettingsViewImplUIBinder.class);

    @UiField
    InlineCheckBox _emailChatNotification;

    @UiField
    InlineCheckBox _emailNotificationConcernMe;

    public MailNotificationSettingsViewImpl()
    {
        initWidget(UI_BINDER.createAndBindUi(this));
    }

    @Override
    public void addSectionHasChangesHandler(final ValueChangeHandler<Boolean> handler)
    {
        // The handler is attached only to the concern-me box, so toggling the chat box does not
        // signal that the section has changes.
        _emailNotificationConcernMe.addValueChangeHandler(handler);
    }

    public boolean isEmailNotificationConcernMe()
    {
        return _emailNotificationConcernMe.getValue();
    }

    public boolean isChatEmailNotificationEnabled()
    {
        return _emailChatNotification.getValue();
    }

    @Override
    public void setEmailNotificationConcernMe(final boolean enabled)
    {
        _emailNotificationConcernMe.setValue(enabled);
    }

    @Override
    public void setEmailNotificationConcernMeVisible(final boolean visible)
    {
        _emailNotificationConcernMe.setVisible(visible);
    }

    @Override
    public void setEmailNotificationConcernMeHtml(final String htmlString)
    {
        // The string is inserted as markup, so the caller supplies HTML here, not plain text.
        _emailNotificationConcernMe.setHTML(htmlString);
    }

    @Override
    public void setChatEmailNotificationEnabled(final boolean enabled)
    {
        _emailChatNotification.setValue(enabled);
    }

    @Override
    public void setChatEmailNotificationVisible(final boolean visible)
    {
        _emailChatNotification.setVisible(visible);
    }

    @Override
    public void setChatEmailNotificationHtml(final String htmlString)
    {
        _emailChatNotification.setHTML(htmlString);
    }

    @UiTemplate("templates/MailNotificationSettingsView.ui.xml")
    interface MailNotificationSettingsViewImplUIBinder extends UiBinder<HTMLPanel, MailNotificationSettingsViewImpl>
    {
    }
}
