/*
 * Hands out one lazily created module instance through a callback and builds the account settings
 * widget from a presenter wired to a small header view. Callers get the module from createAsync,
 * which reports success before it returns, and then call createSettingsWidget on it.
 */
package com.ellebex.toro.account.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.util.client.LoggingUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderViewPresenter;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.presentation.client.AccountSettingsPresenter;
import de.braretix.onx.person.presentation.client.ui.AccountSettingsViewImpl;

import javax.annotation.Nonnull;

public final class AccountModule {

    /** singleton. */
    private static AccountModule _instance;

    private AccountModule() {
    }


    /**
     * Builds a new presenter and view on each call. The header presenter shares the given client
     * factory, and the returned widget is the presenter's view.
     */
    public IsWidget createSettingsWidget(
            @Nonnull final PersonId personId,
            @Nonnull final ClientFactory clientFactory,
            @Nonnull final PageTitleCallback titleCallback) {
        final AccountSettingsPresenter presenter = new AccountSettingsPresenter(
                personId,
                new AccountSettingsViewImpl(new SmallHeaderViewPresenter(clientFactory).getView()),
                clientFactory,
                titleCallback);
        return presenter.getView();
    }

    /**
     * Creates the instance on the first call and reuses it after that. onSuccess runs before this
     * method returns, and this method itself never calls onUnavailable.
     */
    public static void createAsync(final AccountModuleClientCallback client) {
        if (_instance == null) {
            _instance = new AccountModule();
        }
        client.onSuccess(_instance);
    }

    public static abstract class AccountModuleClientCallback {
        /**
         * Default failure handling shows a popup and logs the error's message, so err must not be
         * null.
         */
        public void onUnavailable(final Throwable err) {
            WidgetUtil.showPopUp(1, I18nMediator.EXCEPTION
                    .runAsyncOnUnavailable());
            LoggingUtil.debug(this, err.getMessage());
        }

        public abstract void onSuccess(AccountModule module);

    }

}
