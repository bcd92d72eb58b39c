package de.braretix.onx.person.presentation.client;

import com.ellebex.toro.account.presentation.client.LoginControllerAsync;
import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.BeforeSelectionHandler;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.TabBar;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.person.presentation.client.ui.AccountSettingsSection;
import de.braretix.onx.person.presentation.shared.PersonControllerAsync;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.model.settings.ProfileSettings;
import de.braretix.onx.person.shared.util.PersonUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows and Controlls all tabs of the account settings view.
 * 
 */
@ParametersAreNonnullByDefault
public class AccountSettingsPresenter {

    /**
     * Presenter of a settings tab that exposes the sections of its tab.
     * 
     */
    public interface SettingsPresenter {
        @Nonnull
        List<AccountSettingsSection> getSections();
    }

    /**
     * View of a single settings tab containing sections.
     * 
     */
    @ParametersAreNonnullByDefault
    public interface AccountSettingsTabView extends IsWidget {

        /**
         * Add Section to Tab
         * 
         * @param title
         *            The title of added Section
         * @param handler
         *            fillSectionHandler that is called to show the Section
         * @return Created AccountSettingsSection
         * @see AccountSettingsSection.FillSectionHandler
         */
        @Nonnull
        AccountSettingsSection addSection(@Nullable String title, AccountSettingsSection.FillSectionHandler handler);

        /**
         * Add Section to Tab
         * 
         * @param title
         *            The title of added Section
         * @param handler
         *            fillSectionHandler that is called to show the Section
         * @return Created AccountSettingsSection
         * @see AccountSettingsSection.FillSectionHandler
         */
        @Nonnull
        AccountSettingsSection addSection(String id, String title, AccountSettingsSection.FillSectionHandler handler);

        /**
         * Removes all Sections from Tab
         * 
         */
        void removeAllSections();

        /**
         * Get all Sections in current Tab. Needed for functions like collapse all and expand others
         * 
         * @return Returns a List of all Sections in current Tab
         * 
         */
        @Nonnull
        List<AccountSettingsSection> getSections();
    }

    /**
     * View that shows the account settings tabs and the bread crumb.
     * 
     */
    @ParametersAreNonnullByDefault
    public interface AccountSettingsView extends IsWidget {

        /**
         * Adds a new Tab to the Tab View
         * 
         * @param label
         *            The label of the tab that is diplayed in the UI.
         * 
         * @return The content that is displayed, when the Tab label is clicked
         */
        @Nonnull
        HasWidgets.ForIsWidget addTab(@Nullable String label);

        /**
         * @param beforeSelectionHandler
         *            handler called before a tab is selected, may be null
         */
        void setBeforeSelectionHandler(@Nullable BeforeSelectionHandler<Integer> beforeSelectionHandler);

        /**
         * @param selectionHandler
         *            handler called when a tab is selected, may be null
         */
        void setSelectionHandler(@Nullable SelectionHandler<Integer> selectionHandler);

        /**
         * @param tabIndex
         *            a int making it possible to select Tabs by number
         */
        void selectTab(int tabIndex);

        /**
         * @param tabIndex
         *            index of the tab
         * @return the tab at the given index, or null
         */
        @CheckForNull
        TabBar.Tab getTab(int tabIndex);

        /**
         * Used to clear old {@link BreadCrumb}
         * 
         */
        void clearBreadCrumb();

        /**
         * @param stringCrumb
         *            Adds a new String {@link BreadCrumb} to the AccountSettingsView
         */
        void addToBreadCrumb(String stringCrumb);

        /**
         * @param idCrumb
         *            Adds a new Id {@link BreadCrumb} to the AccountSettingsView
         */
        void addToBreadCrumb(GlobalId idCrumb);
    }

    private final PersonId _personId;

    private final ProfileConstants _profileConstants;

    private final BasicConstants _basicConstants;

    private final PersonControllerAsync _personController;

    private final LoginControllerAsync _loginController;

    private final AccountSettingsView _accountSettingsView;

    private final List<SettingsPresenter> _presenters = new ArrayList<>();

    private final EventManager _eventManager;

    private final ClientFactory _clientFactory;

    /**
     * @param personId
     *            PersonId of User
     * @param accountSettingsWidget
     *            View of Account Settings
     * @param clientFactory
     *            Allows access to do stuff Client side.
     * @param titleCallback
     *            Callback to set the title of the current page
     */
    public AccountSettingsPresenter(final PersonId personId,
            final AccountSettingsView accountSettingsWidget,
            final ClientFactory clientFactory,
            final PageTitleCallback titleCallback) {
        _personId = personId;
        _clientFactory = clientFactory;
        _personController = clientFactory.personClientFactory().personController();
        _loginController = clientFactory.personClientFactory().loginController();
        _eventManager = clientFactory.eventManager();
        _profileConstants = clientFactory.personClientFactory().profileConstants();
        _basicConstants = clientFactory.localizedMessages().basicConstants();

        this._accountSettingsView = accountSettingsWidget;
        _accountSettingsView.clearBreadCrumb();
        _accountSettingsView.addToBreadCrumb(personId.asProfileId());
        _accountSettingsView.addToBreadCrumb(_profileConstants.editAccountSettings());
        titleCallback.setPageTitle(_profileConstants.editAccountSettings());

        // Runs before every tab switch. If any section of any tab still has unsaved changes, the
        // switch is cancelled and a confirm popup is shown instead. Only the first changed section
        // found raises a popup, because of the break below.
        _accountSettingsView.setBeforeSelectionHandler(event -> {
            final List<AccountSettingsSection> sections = new ArrayList<>();
            for (final SettingsPresenter presenter : _presenters) {
                sections.addAll(presenter.getSections());
            }

            for (final AccountSettingsSection section : sections) {
                if (!section.hasChanges()) {
                    continue;
                }
                // Confirming clears that section's change flag before selecting the tab again. The
                // re-selection fires this handler once more, and without the cleared flag it would
                // open the same popup again.
                final ConfirmPopup pop = ConfirmPopup.makeConfirmPopup(_basicConstants.unsavedChanges(), new ClickHandler() {

                    @Override
                    public void onClick(final ClickEvent clickEvent) {
                        // confirmed -> change vtab
                        section.hasChanges(false);
                        section.expand(false);
                        _accountSettingsView.selectTab(event.getItem());
                    }
                });

                pop.setButtonTexts(_basicConstants.looseChanges(), _basicConstants.back());
                pop.show();

                // Cancelling keeps the current tab. The target tab is only reached through the
                // popup's confirm handler, which calls selectTab with the same index.
                event.cancel();
                break;
            }
        });

        // Passes the selection event on to the selected tab, so handlers registered on that tab
        // also see it. A null tab for the index is ignored.
        _accountSettingsView.setSelectionHandler(event -> {
            final TabBar.Tab tab = _accountSettingsView.getTab(event.getSelectedItem());
            if (tab != null) {
                tab.fireEvent(event);
            }
        });

    }

    /**
     * @return AcountSettingsView
     */
    @Nonnull
    public IsWidget getView() {
        // Tabs are built on every call, and each call appends new presenters and tabs. Calling
        // this twice shows duplicate tabs. The view is returned at once, before the tabs arrive
        // asynchronously.
        createTabs(_personId);
        return _accountSettingsView;
    }

    private void createTabs(final PersonId personId) {

        // Tabs are added in callback order, and that order sets the tab indices: mail
        // notifications, user data, mobile logout, personal settings, delete account. Index 0 is
        // therefore whichever of these was added first.
        _personController.getProfileSettings(personId, new ErrorHandlingAsyncCallback<ProfileSettings>() {

            @Override
            public void handleSuccess(final ProfileSettings result) {

                final ImmutableSet<Action> may = result.getMay();
                if (result.displayEmailNotificationSection()) {
                    _presenters.add(setUpMailNotifications(personId));
                }

                // The user data tab is shown when either email or password is visible, and it is
                // skipped only when both are hidden.
                final boolean displayEmailSection = isEmailSectionVisible();
                final boolean displayPasswordSection = isPasswordSectionVisible();

                if (displayEmailSection || displayPasswordSection) {
                    _presenters.add(setUpUserData(personId));
                }

                // The mobile logout tab is always added, even when the device count is 0. In that
                // case its button is disabled.
                _presenters.add(setUpLogoutFromMobileDevices(personId, result.getMobileDevicesCount()));

                setupPersonalSettingsTab();

                // The delete tab needs two things: the shown person must be the logged-in user,
                // and the server must grant PERSON_DELETE.
                if (personId.equals(LoginManagerImpl.getInstance().getPersonId()) && may.contains(StaticAction.PERSON_DELETE)) {
                    _presenters.add(setUpDeleteAccount());
                }
                // Called after all tabs exist. Selecting a tab runs the before-selection handler,
                // which finds no changes in freshly built sections.
                _accountSettingsView.selectTab(0);
            }
        });
    }

    @Nonnull
    private MailNotificationSettingsPresenter setUpMailNotifications(final PersonId personId) {
        return new MailNotificationSettingsPresenter(personId, _accountSettingsView.addTab(_basicConstants
                .emailNotifications()));
    }

    @Nonnull
    private UserDataSettingsPresenter setUpUserData(final PersonId personId) {
        return new UserDataSettingsPresenter(personId, _accountSettingsView.addTab(_basicConstants.userData()));
    }

    @Nonnull
    private LogoutFromMobileDevicesPresenter setUpLogoutFromMobileDevices(final PersonId personId, final long count) {
        return new LogoutFromMobileDevicesPresenter(_accountSettingsView.addTab(_basicConstants
                .logoutFromMobileDevices()), _loginController, _basicConstants, personId, count);
    }

    /**
     * Unlike the other setup methods, this one adds the tab and registers the presenter only when
     * the presenter has content. It is protected so subclasses can change it.
     */
    protected void setupPersonalSettingsTab() {
        final PersonalSettingsPresenter presenter =
                new PersonalSettingsPresenter(_clientFactory.personClientFactory(), _clientFactory.localizedMessages()
                        .basicConstants());
        if (presenter.hasContent()) {
            presenter.addToParent(_accountSettingsView.addTab(_profileConstants.accountSettingsPersonalSettings()));
            _presenters.add(presenter);
        }
    }

    @Nonnull
    private DeleteAccountSettingsPresenter setUpDeleteAccount() {
        return new DeleteAccountSettingsPresenter(_accountSettingsView.addTab(_basicConstants.deleteAccount()),
                _eventManager);
    }

    /**
     * @return boolean is PasswordSection visible
     * @see UserDataSettingsPresenter
     */
    public static boolean isPasswordSectionVisible() {
        final HostPropertiesBean properties = HostPropertiesMediator.getHostPropertiesBean();
        final ImmutableSet<String> hiddenFields = properties.getHiddenPersonFields();
        // The "person.*" wildcard is passed to isHidden along with the host's hidden fields when
        // checking the password field.
        final String[] additionalWildcards = new String[] { "person.*" };
        return !PersonUtil.isHidden("person.password", hiddenFields, additionalWildcards);
    }

    /**
     * @return boolean is EmailSection visible
     * @see UserDataSettingsPresenter
     */
    public static boolean isEmailSectionVisible() {
        final HostPropertiesBean properties = HostPropertiesMediator.getHostPropertiesBean();
        final ImmutableSet<String> hiddenFields = properties.getHiddenPersonFields();
        final String[] additionalWildcards = new String[] { "person.*" };
        // Same check as the password one, but for "person.email".
        return !PersonUtil.isHidden("person.email", hiddenFields, additionalWildcards);
    }

}
