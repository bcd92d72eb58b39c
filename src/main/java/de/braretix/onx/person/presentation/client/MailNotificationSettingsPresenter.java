/*
 * Builds the email notification tab: the constructor starts an asynchronous load of the person's
 * notification settings and adds the tab view to the container, and when the load succeeds the
 * settings are stored and initGUI rebuilds the sections. A section is added only when the settings
 * mark notifications as visible. Its fill handler copies the stored settings into a new view,
 * links the view's change events to the section, and on save sends a bean built from the view
 * before reloading the stored settings. Cancel reloads and rebuilds as well. initGUI runs only
 * from the load callback, so the settings are set before it reads them.
 */
package de.braretix.onx.person.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.context.AppContext;
import de.braretix.onx.person.presentation.client.ui.AccountSettingsSection;
import de.braretix.onx.person.presentation.client.ui.AccountSettingsTabViewImpl;
import de.braretix.onx.person.presentation.client.ui.MailNotificationSettingsViewImpl;
import de.braretix.onx.person.shared.model.EmailNotificationSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A Class that crates a View for Email Notifications for using it in "Edit Account Settings"
 * 
 */
public class MailNotificationSettingsPresenter implements AccountSettingsPresenter.SettingsPresenter {

    /**
     * View of the email notification settings, see {@link EmailNotificationSettings}
     * 
     */
    public interface MailNotificationSettingsView extends IsWidget, EmailNotificationSettings {

        void addSectionHasChangesHandler(ValueChangeHandler<Boolean> handler);

        void setEmailNotificationConcernMe(boolean emailNotificationConcernMe);

        void setEmailNotificationConcernMeVisible(boolean emailNotificationsVisible);

        void setEmailNotificationConcernMeHtml(String emailOtherNotifications);

        void setChatEmailNotificationEnabled(boolean emailNotificationConcernMe);

        void setChatEmailNotificationVisible(boolean chatNotificationEnabled);

        void setChatEmailNotificationHtml(String emailChatNotifications);

    }

    private static final BasicConstants BASIC_CONSTANTS = I18nMediator.BASIC_CONSTANTS;

    /**
     * Null until the first load returns; replaced on every successful load (at construction, on
     * cancel and after a save).
     */
    private EmailNotificationSettingsBean _emailNotificationSettings;

    private final AccountSettingsPresenter.AccountSettingsTabView _view = new AccountSettingsTabViewImpl();

    private final PersonId _personId;

    /**
     * @param personId
     *            PersonId of User
     * @param container
     *            The View of "Edit Account Settings"
     */
    public MailNotificationSettingsPresenter(@Nonnull final PersonId personId, @Nonnull final HasWidgets container) {
        this._personId = personId;

        // The tab view is added to the container right away but stays empty until this
        // asynchronous load returns.
        updateModels();

        container.add(_view.asWidget());
    }

    private void initGUI() {
        // Needed because initGUI runs again after every cancel; without it each reload would add
        // another section.
        _view.removeAllSections();

        // When notifications are not visible, the tab is left with no sections.
        if (_emailNotificationSettings.isEmailNotificationsVisible()) {
            addMailNotificationSection();
        }

        for (final AccountSettingsSection section : _view.getSections()) {
            // A section is expanded only when it is the single one; with the one section this tab
            // can hold, that is true whenever it exists.
            section.expand(_view.getSections().size() == 1);
            section.addExpandClickHandler(new SectionExpandClickHandler(section, _view.getSections()));
            // Cancel discards edits by reloading from the server; expandAndReset runs at once,
            // while the reload's initGUI later removes and re-adds the sections.
            section.setCancelClickHandler(event -> {
                updateModels();
                section.expandAndReset(_view.getSections().size() <= 1);
            });
        }
    }

    private void updateModels() {
        loadMailNotifactionSettings(new ErrorHandlingAsyncCallback<EmailNotificationSettingsBean>() {
            @Override
            public void handleSuccess(final EmailNotificationSettingsBean emailNotificationSettings) {
                _emailNotificationSettings = emailNotificationSettings;
                initGUI();
            }
        });
    }

    private void loadMailNotifactionSettings(@Nonnull final AsyncCallback<EmailNotificationSettingsBean> callback) {
        PersonMediator.getInstance().getEmailNotificationSettings(_personId, callback);
    }

    private void addMailNotificationSection() {
        _view.addSection(BASIC_CONSTANTS.emailNotificationSettings(), this::fillMailNotificationSection);
    }

    private void fillMailNotificationSection(final AccountSettingsSection mailNotificationSection) {
        final MailNotificationSettingsView view = new MailNotificationSettingsViewImpl();
        // Passes the view's change events to a handler bound to this section; the section's
        // changes flag is what AccountSettingsPresenter checks before switching tabs.
        view.addSectionHasChangesHandler(new SectionHasChangesHandler<Boolean>(mailNotificationSection));
        view.setEmailNotificationConcernMe(_emailNotificationSettings.isEmailNotificationConcernMe());
        view.setEmailNotificationConcernMeVisible(_emailNotificationSettings.isEmailNotificationsVisible());
        final String emailNotificationConcernMeHtml = BASIC_CONSTANTS.emailOtherNotifications();
        view.setEmailNotificationConcernMeHtml(emailNotificationConcernMeHtml);

        view.setChatEmailNotificationEnabled(_emailNotificationSettings.isChatEmailNotificationEnabled());
        // The chat option is shown only when notifications are visible and the conversations app
        // is available.
        view.setChatEmailNotificationVisible(_emailNotificationSettings.isEmailNotificationsVisible()
                && AppContext.isAppAvailable(CoreApp.CONVERSATIONS));
        view.setChatEmailNotificationHtml(BASIC_CONSTANTS.emailChatNotifications());

        mailNotificationSection.setContent(view);
        mailNotificationSection.setSaveClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                mailNotificationSection.setDisplayLoading(true);
                // The bean is built from the view, which implements EmailNotificationSettings, so
                // the values shown in the view are sent rather than the stored settings.
                PersonMediator
                        .getInstance()
                        .updateEmailNotificationSettings(
                                new EmailNotificationSettingsBean(_personId, view),
                                new SectionSaveCallback(mailNotificationSection) {

                                    @Override
                                    public void handleSuccess(final Void v) {
                                        // Keeps the base save callback handling, then refreshes
                                        // the stored settings; unlike cancel, this does not
                                        // rebuild the sections.
                                        super.handleSuccess(v);
                                        loadMailNotifactionSettings(new ErrorHandlingAsyncCallback<EmailNotificationSettingsBean>() {
                                            @Override
                                            public void handleSuccess(final EmailNotificationSettingsBean result) {
                                                _emailNotificationSettings = result;

                                            }
                                        });
                                    }
                                });
            }
        });
    }

    @Override
    public List<AccountSettingsSection> getSections() {
        // Returns the tab's sections so the parent presenter can check them for unsaved changes.
        return _view.getSections();
    }

}
