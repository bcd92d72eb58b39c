/*
 * Client-side singleton that holds the logged-in user's teaser, permitted actions, settings and
 * per-session dialog-box flags, filled from the login RPC service. checkForSession fills the user,
 * actions and settings from the server. Once a user is known, it fires the login event and runs
 * the queued logged-in callbacks. isLoggedIn answers from the cache or asks the server, caching
 * only the person. Logout fires the logout event first and redirects home after the server
 * confirms, while flushSession clears the cached state on the client only.
 */
package com.ellebex.toro.account.presentation.ui;

import com.ellebex.toro.account.presentation.client.LoginController;
import com.ellebex.toro.account.presentation.client.LoginControllerAsync;
import com.ellebex.toro.account.presentation.client.ProfileStatusEvent;
import com.ellebex.toro.account.shared.model.LoginInfoBean;
import com.ellebex.toro.client.Toro;
import com.ellebex.toro.client.model.DeactivatableDialogBoxType;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.authorization.presentation.client.LoginManager;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.model.settings.PersonSettings;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LoginManagerImpl implements LoginManager {

    /** singleton instance. */
    private static final LoginManagerImpl INSTANCE = new LoginManagerImpl();

    public static final String COOKIE_PATH = "/toro";

    /**
     * RPC proxy created once, with its URL set to the login path.
     */
    private final LoginControllerAsync _loginServiceProxy = createProxy();
    /**
     * Callbacks registered before a user is known. They run and are cleared once a session check
     * finds a user.
     */
    private final LinkedList<LoggedInCallback> _loggedInCallbacks = new LinkedList<>();
    /**
     * Per-session flags. A type that was never set counts as not deactivated, and flushSession
     * forgets every entry.
     */
    private final Map<DeactivatableDialogBoxType, Boolean> _dialogBoxDeactivatingMap = Maps.newHashMap();
    private PersonTeaserModel _user;
    /**
     * Replaced by an empty set on failure, on flush, or when a result has no person.
     */
    private Set<Action> _may = Sets.newHashSet();
    private PersonSettings _userSettings;

    private LoginManagerImpl() {
        super();
    }

    private LoginControllerAsync createProxy() {
        final LoginControllerAsync loginServiceProxy = GWT.create(LoginController.class);
        UrlUtil.setRemoteServiceUrl(loginServiceProxy, LoginController.URL);
        return loginServiceProxy;
    }

    public static LoginManagerImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Plain membership test. It is false for every action until a session check fills the set.
     */
    public boolean may(final Action action) {
        return _may.contains(action);
    }

    /**
     * Wraps the caller's callback. It stores the result's state before handing it on, then fires
     * the event and the queued callbacks.
     */
    private class OnLoginOrCheckForSession extends ErrorHandlingAsyncCallback<LoginInfoBean> {

        private final AsyncCallback<LoginInfoBean> _delegate;
        private final LoginEvent _eventType;
        private final EventManager _eventManager;

        public OnLoginOrCheckForSession(
                final AsyncCallback<LoginInfoBean> callback,
                final LoginEvent eventType,
                @Nonnull final EventManager eventManager) {
            _delegate = callback;
            _eventType = eventType;
            _eventManager = eventManager;
        }

        @Override
        public void handleSuccess(final LoginInfoBean res) {
            // A null result leaves all cached state as it was. A result without a person clears
            // the user and the permissions but keeps the previous settings.
            if (res != null) {
                _user = res.getPerson();
                if (_user != null) {
                    _may = res.getMay();
                    _userSettings = res.getPersonSettings();
                } else {
                    _may = Sets.newHashSet();
                }
            }

            // The caller gets the result after the cache is updated, so it can already query may
            // and getUser.
            _delegate.onSuccess(res);

            // Tests the cached user, so a null result after an earlier login still fires the event
            // and runs the queued callbacks.
            if (_user != null) {
                _eventManager.handleEvent(_eventType);
                // Each callback runs in its own try, so a runtime exception from one is logged and
                // the rest still run.
                for (final LoggedInCallback l : _loggedInCallbacks) {
                    try {
                        l.onLoggedIn();
                    } catch (final RuntimeException e) {
                        LoggingUtil.error(this, "Error while calling logged in callbacks", e);
                    }
                }
                // Cleared after the loop, so each queued callback runs once.
                _loggedInCallbacks.clear();
            }
        }

        @Override
        public void handleFailure(final Throwable t) {
            _may = new HashSet<>();
            _delegate.onFailure(t);
            _eventManager.handleEvent(ProfileStatusEvent.INSTANCE);
        }

    }

    public interface LoggedInCallback {

        void onLoggedIn();

    }

    /**
     * Clears only the client cache and re-adds the menu widget. It makes no server call.
     */
    public void flushSession() {
        _user = null;
        _userSettings = null;
        _may = new HashSet<>();
        _dialogBoxDeactivatingMap.clear();
        Toro.addMenuWidgetToRootPanel();
    }

    /**
     * Reloads the current URL without its hash fragment.
     */
    public static void redirectToHome() {
        Window.Location.assign(Window.Location.createUrlBuilder().setHash(null).buildString());
    }

    /**
     * The logout event fires before the server call, so listeners react even if the call fails.
     * The redirect happens only on success.
     */
    public void logout(@Nonnull final EventManager eventManager) {
        fireLogoutEvent(eventManager);
        _loginServiceProxy.logout(new ErrorHandlingAsyncCallback<Void>() {
            @Override
            public void handleSuccess(final Void result) {
                redirectToHome();
            }
        });
    }

    public static void fireLogoutEvent(@Nonnull final EventManager eventManager) {
        eventManager.handleEvent(LogoutEvent.INSTANCE);
    }

    /**
     * Answers at once from the cached user. Otherwise it asks the server, and any RPC failure
     * counts as not logged in.
     */
    @Override
    public void isLoggedIn(final LoginCallback cb) {
        if (_user != null) {
            cb.isLoggedIn(_user.getId());
        } else {
            _loginServiceProxy.checkForSession(new AsyncCallback<LoginInfoBean>() {

                @Override
                public void onFailure(final Throwable t) {
                    cb.isNotLoggedIn();
                }

                @Override
                public void onSuccess(final LoginInfoBean loginInfoBean) {
                    if (loginInfoBean != null && loginInfoBean.getPerson() != null) {
                        // Only the person is cached here; permissions and settings stay as they
                        // were and no login event fires. A bean without a person counts as not
                        // logged in.
                        _user = loginInfoBean.getPerson();
                        cb.isLoggedIn(_user.getId());
                    } else {
                        cb.isNotLoggedIn();
                    }
                }

            });
        }
    }

    /**
     * Runs the callback now if a user is cached, or queues it for the next session check that
     * finds one. isLoggedIn can set the user without running this queue.
     */
    public void registerLoggedInCallback(@Nonnull final LoggedInCallback loggedInCallback) {
        if (_user == null) {
            _loggedInCallbacks.add(loggedInCallback);
        } else {
            loggedInCallback.onLoggedIn();
        }
    }

    public PersonTeaserModel getUser() {
        return _user;
    }

    @CheckForNull
    public PersonSettings getUserSettings() {
        return _userSettings;
    }

    public void setLanguage(final String locale, final AsyncCallback<Void> callback) {
        _loginServiceProxy.setLanguage(locale, callback);
    }

    /**
     * Wraps the callback so the result fills the cache and a successful login fires the
     * existing-session event.
     */
    public void checkForSession(final AsyncCallback<LoginInfoBean> callback, @Nonnull final EventManager eventManager) {
        _loginServiceProxy.checkForSession(new OnLoginOrCheckForSession(callback, LoginEvent.LOGIN_BY_EXISTING_SESSION, eventManager));
    }

    /**
     * Null while no user is cached.
     */
    public PersonId getPersonId() {
        final PersonTeaserModel user = getUser();
        return user == null ? null : user.getId();
    }

    /**
     * Missing entries count as false.
     */
    public boolean isDialogBoxTypeDeactivated(final DeactivatableDialogBoxType type) {
        final Boolean value = _dialogBoxDeactivatingMap.get(type);
        return value != null && value;
    }

    public void setDialogBoxTypeDeactivated(final DeactivatableDialogBoxType type, final boolean value) {
        _dialogBoxDeactivatingMap.put(type, value);
    }

    /**
     * Replaces only the cached settings. Nothing is sent to the server.
     */
    public void updateUserSettings(@Nullable final PersonSettings settings) {
        _userSettings = settings;
    }
}
