/*
 * Resolves the generic home token into a concrete destination by replacing the current history
 * entry. If the start configuration names a domain entity, its overview is shown at once.
 * Otherwise a shared callback collects two independent asynchronous answers, the login state and
 * the host properties. Only when both have arrived does it replace the history item with the
 * host's social start token or, failing that, the personal start page token. The handler itself
 * never creates a widget.
 */
package com.ellebex.toro.account.presentation.ui;

import com.ellebex.toro.client.mediator.AbstractHistoryItemHandler;
import com.ellebex.toro.client.mediator.Callback;
import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.gwt.user.client.History;

import de.braretix.onx.authorization.presentation.client.LoginManager;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.GwtStartConfiguration;
import de.braretix.onx.common.presentation.shared.config.OptionalEntityIdStartConfigurationField;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public final class StartPageHandler extends AbstractHistoryItemHandler {

    public static final StartPageHandler INSTANCE = new StartPageHandler();

    private StartPageHandler() {
    }

    @Override
    public void createWidget(final ClientFactory clientFactory, final HistoryTokenState state,
            final HistoryItemHandler.WidgetCreatedCallback callback, final PageTitleCallback titleCallback) {
        final Optional<EntityId> domainEntityId = GwtStartConfiguration
                .get(OptionalEntityIdStartConfigurationField.DOMAIN_ENTITY_ID);
        if (domainEntityId.isPresent()) {
            // replaceItem swaps out the current entry, so the home token does not stay behind as a
            // back-button entry.
            History.replaceItem(EntityOverviewHandler.token(domainEntityId.get()));
        } else {
            // One instance receives both responses, which may arrive in either order; each handler
            // stores its part and then calls action.
            final LoginAndHostpropertiesCallback cb = new LoginAndHostpropertiesCallback();
            LoginManagerImpl.getInstance().isLoggedIn(cb);
            HostPropertiesMediator.INSTANCE.loadHostPropertyBean(cb);
        }
    }

    @Override
    public Object[] getDefaultParams() {
        return null;
    }

    @Override
    public String getParamTypes() {
        return "";
    }

    /**
     * Waits for both the login state and the host properties before redirecting.
     */
    private static final class LoginAndHostpropertiesCallback implements LoginManager.LoginCallback, Callback {

        /**
         * Null means not yet received; action uses these two fields as its join condition.
         */
        private HostPropertiesBean _hostProperties = null;
        private Boolean _loggedIn = null;

        @Override
        public void call() {
            this._hostProperties = HostPropertiesMediator.getHostPropertiesBean();
            this.action();
        }

        private void action() {
            // Returning until both have arrived makes the redirect wait for both answers; the
            // login result only decides timing, not the destination.
            if (this._hostProperties == null || this._loggedIn == null) {
                return;
            }
            final String token = this.getLoggedInToken();
            // A non-null but blank social token, such as an empty string, also falls back to the
            // personal start page, a case firstNonNull alone does not cover.
            History.replaceItem(StringUtil.isBlank(token) ? PersonalStartPageHandler.token() : token);
        }

        @Nonnull
        private String getLoggedInToken() {
            // Falls back to the personal start page when the host properties carry no social app
            // start token, so the result is never null.
            return MoreObjects.firstNonNull(this._hostProperties.getSocialAppStartToken(),
                    PersonalStartPageHandler.token());
        }

        @Override
        public void isLoggedIn(final PersonId personId) {
            this._loggedIn = Boolean.TRUE;
            this.action();
        }

        @Override
        public void isNotLoggedIn() {
            this._loggedIn = Boolean.FALSE;
            this.action();
        }

    }

    @Nonnull
    public static String token() {
        return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.HOME);
    }

}
