/*
 * Serves the login RPC calls on the server as a Spring service and gets the current HTTP request
 * and response from the servlet utilities. A session check reads the current user's authorization
 * context and loads that person. It then fills a login info bean with a teaser model, the
 * permitted subset of checked actions and the person's settings. The logout, language and
 * mobile-device calls hand off to the injected services.
 */
package com.ellebex.toro.account.presentation.server;

import com.ellebex.toro.account.presentation.client.LoginController;
import com.ellebex.toro.account.shared.model.LoginInfoBean;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.FrontendLoginService;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.presentation.server.JucoLocaleResolver;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.business.ProfileTeaserService;

import org.gwtwidgets.server.spring.ServletUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LoginControllerImpl implements LoginController {

    /**
     * Fixed actions that every session check tests, on top of the create action for each
     * configured entity type.
     */
    private static final ImmutableSet<Action> CHECK_ACTIONS = ImmutableSet.of(
            StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN,
            StaticAction.SEARCH_FILTER_BY_BLOCK_STATUS);
    @Autowired
    private PersonService _personService;
    @Autowired
    private ProfileTeaserService _profileTeaserService;
    @Autowired
    private SessionAuthorizationContextProvider _authorizationContextProvider;
    @Autowired
    private EntityConfigService _entityConfigService;
    @Autowired
    private JucoLocaleResolver _localeResolver;

    private final FrontendLoginService _frontendLoginService;
    private final PersonSettingService _personSettingService;

    /**
     * Two services come in through the constructor and the rest through field injection, so the
     * fields are set only after Spring has built the bean.
     */
    @Autowired
    public LoginControllerImpl(final FrontendLoginService frontendLoginService,
            final PersonSettingService personSettingService) {
        _frontendLoginService = frontendLoginService;
        _personSettingService = personSettingService;
    }

    @Override
    public void logout() {
        // Works on the request and response bound to the current RPC call.
        _frontendLoginService.logout(ServletUtils.getRequest(), ServletUtils.getResponse());
    }

    @Override
    public void setLanguage(final String locale) throws ServiceException {

        _localeResolver.setLanguage(ServletUtils.getRequest(), ServletUtils.getResponse(), locale);

    }

    /**
     * Expects a current user: the person is fetched with a not-null lookup, and the same user id
     * feeds both the person lookup and the settings lookup.
     */
    @Override
    public LoginInfoBean checkForSession() throws ServiceException {
        final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        final PersonId userId = auth.getUserId();
        final LoginInfoBean loginInfo = new LoginInfoBean();
        final DBPerson person = _personService.getPersonByIdNotNull(userId);
        loginInfo.setPerson(_profileTeaserService.getPersonTeaserModelByDBPerson(person, auth));
        loginInfo.setMay(getCheckedActions(auth));
        loginInfo.setPersonSettings(_personSettingService.getSettings(userId));
        return loginInfo;
    }

    /**
     * Builds one candidate set, the entity-create action for each ordered entity type plus the
     * fixed actions, and returns what the context's may yields for it. The client stores this
     * result as its permission set.
     */
    private ImmutableSet<Action> getCheckedActions(final AuthorizationContext auth) {
        return auth.may(ImmutableSet.<Action>builder().addAll(Actions.createEntityTypeBasedAction(
                DynamicActionCreator.ENTITY_CREATE,
                _entityConfigService.getOrderedEntityTypes()))
                .addAll(CHECK_ACTIONS).build());
    }

    /**
     * The target person comes from the client, but the authorization context always belongs to the
     * current user.
     */
    @Override
    public void loggedOutFromAllMobileDevices(final PersonId personId) throws ServiceException {
        _frontendLoginService.loggedOutFromAllMobileDevices(personId,
                _authorizationContextProvider.getAuthorizationContextForCurrentUser());
    }

}
