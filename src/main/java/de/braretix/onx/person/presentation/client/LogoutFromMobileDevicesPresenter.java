/*
 * Builds the tab for signing out of all mobile devices: the constructor adds one expanded section
 * to its own tab view and then places that view in the container. When the section is filled, it
 * shows a status text chosen from the device count passed in, enables the save button only for a
 * positive count and hides cancel. On save it calls the login controller and then either updates
 * the status text or shows an inline error. The count is fixed at construction and is not read
 * again.
 */
package de.braretix.onx.person.presentation.client;

import com.ellebex.toro.account.presentation.client.LoginControllerAsync;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.presentation.client.ui.AccountSettingsSection;
import de.braretix.onx.person.presentation.client.ui.AccountSettingsTabViewImpl;
import de.braretix.onx.person.presentation.client.ui.LogoutFromMobileDevicesViewImpl;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A Class that Creates a View for logout from all mobile devices
 * 
 */
@ParametersAreNonnullByDefault
public class LogoutFromMobileDevicesPresenter implements AccountSettingsPresenter.SettingsPresenter {

    /**
     * View for Logout From Mobile Devices
     * 
     */
    public interface LogoutFromMobileDevicesView extends IsWidget {
        /**
         * @param statusText
         *            Text wether User is logged in on mobile Device or not
         */
        void setMobileDevicesStatusText(String statusText);
    }

    /**
     * Typed as the implementation, so it can be passed straight to container.add without a cast.
     */
    private final AccountSettingsTabViewImpl _view = new AccountSettingsTabViewImpl();

    /**
     * @param container
     *            The View of "Edit Account Settings"
     * @param loginController
     *            Service async for logging out from LoginController
     * @param basicConstants
     *            String constants
     * @param personId
     *            PersonId of User
     * @param mobileDevicesCount
     *            Count of mobileDevices User is logged in
     */
    public LogoutFromMobileDevicesPresenter(final HasWidgets container, final LoginControllerAsync loginController,
            final BasicConstants basicConstants, final PersonId personId, final long mobileDevicesCount) {
        _view.addSection(basicConstants.logoutFromMobileDevices(), new AccountSettingsSection.FillSectionHandler() {
            @Override
            public void fillSection(final AccountSettingsSection section) {

                final LogoutFromMobileDevicesView logoutFromMobileDevicesView =
                        new LogoutFromMobileDevicesViewImpl();

                // For example, a count of 2 gives the still-connected text and an enabled button,
                // while a count of 0 gives the not-connected text and leaves the save button
                // disabled.
                final boolean isLoggedInOnMobile = mobileDevicesCount > 0;
                final String mobileDevicesStatusText = isLoggedInOnMobile
                        ? basicConstants.youStillHaveConnectedMobileDevices()
                        : basicConstants.youDoNotHaveConnectedMobileDevices();

                logoutFromMobileDevicesView.setMobileDevicesStatusText(mobileDevicesStatusText);

                section.setContent(logoutFromMobileDevicesView);
                section.setButtonText(basicConstants.logoutFromAllMobileDevicesButtonLabel());
                section.enableSaveButton(isLoggedInOnMobile);
                // The section has no edits to discard, so the cancel button is hidden.
                section.displayCancelButton(false);
                section.setSaveClickHandler(new ClickHandler() {
                    @Override
                    public void onClick(final ClickEvent event) {
                        // The loading indicator is switched off again in both the success and the
                        // failure branch, so it does not stay on once the request returns.
                        section.setDisplayLoading(true);
                        loginController.loggedOutFromAllMobileDevices(personId, new ErrorHandlingAsyncCallback<Void>() {
                            @Override
                            public void handleSuccess(final Void result) {
                                // Only the status text changes on success; the save button is not
                                // disabled again.
                                logoutFromMobileDevicesView
                                        .setMobileDevicesStatusText(basicConstants
                                                .yourAreLoggedOutFromAllMobileDevices());
                                section.setDisplayLoading(false);
                            }

                            @Override
                            public void handleFailure(final Throwable caught) {
                                // Keeps the base callback's error handling and also shows an
                                // inline error in the section that is hidden again after a delay.
                                super.handleFailure(caught);
                                section.showAndHideAfterDelay(
                                        basicConstants.failedToLoggedOutFromAllMobileDevices(),
                                        InlineFeedbackWidget.InlineType.ERROR);
                                section.setDisplayLoading(false);
                            }
                        });
                    }
                });
            }
        })
                .expand(true);
        // The view is added to the container only after its section has been set up.
        container.add(_view);
    }

    @Override
    public List<AccountSettingsSection> getSections() {
        // Returns the tab's sections so the parent presenter can check them for unsaved changes.
        return _view.getSections();
    }

}
