/*
 * Builds the personal start page, but only after the login manager confirms a session. A logged-in
 * user gets a StartWidget carrying the token's optional string filter. A logged-out user gets a
 * page-level toast and no widget. token() builds the history item used to navigate here, and
 * INSTANCE is the only instance.
 */
package com.ellebex.toro.account.presentation.ui;

import com.ellebex.toro.client.mediator.AbstractHistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;

import de.braretix.onx.authorization.presentation.client.LoginManager;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.HistoryToken;

import javax.annotation.Nonnull;

public final class PersonalStartPageHandler extends AbstractHistoryItemHandler {

    public static final PersonalStartPageHandler INSTANCE = new PersonalStartPageHandler();

    private PersonalStartPageHandler() {
    }

    @Override
    public void createWidget(final ClientFactory clientFactory, final HistoryTokenState state,
            final HistoryItemHandler.WidgetCreatedCallback callback, final PageTitleCallback titleCallback) {
        // The widget callback is invoked only on the logged-in path; without a session the
        // caller's callback is never called, so no new widget is delivered.
        LoginManagerImpl.getInstance().isLoggedIn(new LoginManager.LoginCallback() {
            @Override
            public void isNotLoggedIn() {
                openLoggedOutToast();
            }

            @Override
            public void isLoggedIn(final PersonId personId) {
                // Parameter 0 is the single string declared by getParamTypes; with the default
                // params it is null, which StartWidget treats as the unfiltered start page.
                String filterId = state.getTokenIdAndParams().getString(0);
                callback.onWidgetCreated(new StartWidget(clientFactory, titleCallback, filterId));

            }
        });
    }

    /**
     * Calls a page-global openToast function with a headline and text identifier and two flags,
     * and does nothing if that function is not defined on the host page.
     */
    private static native void openLoggedOutToast() /*-{
                                                    if (window && $wnd && $wnd.openToast) {
                                                    $wnd.openToast(
                                                    "user.loggedOut-headline",
                                                    "user.loggedOut-text",
                                                    true,
                                                    false
                                                    );
                                                    }
                                                    }-*/;

    @Override
    public Object[] getDefaultParams() {
        // One null entry matches the single string parameter, so a bare token opens the start page
        // without a filter.
        return new Object[] { null };
    }

    @Nonnull
    public static String token() {
        return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.START);
    }

    @Override
    public String getParamTypes() {
        return "S";
    }

}
