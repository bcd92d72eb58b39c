/*
 * Serves two HTML endpoints for account activation, each ending in a redirect. The activation
 * request page asks LoginPageVisibilityService, using the context of the current or anonymous
 * user, whether activation is possible; if not, the visitor is sent back via RedirectUtil,
 * otherwise to the request-activation login page. The activation link activates the account
 * through PersonService only when opt-in activation is enabled in the settings, then maps the
 * result to one of three login pages.
 */
package de.braretix.onx.authorization.presentation.server;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.presentation.server.util.RedirectUtil;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.process.business.model.AccountActivationResult;
import de.braretix.onx.server.LoginPageVisibilityService;
import de.braretix.onx.server.model.LoginPage;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@ParametersAreNonnullByDefault
public class ActivationController {

    private final SessionAuthorizationContextProvider _authorizationContextProvider;

    private final PersonService _personService;

    private final LoginPageVisibilityService _loginPageVisibilityService;

    private final Settings _settings;

    @Autowired
    public ActivationController(final SessionAuthorizationContextProvider authorizationContextProvider,
        final PersonService personService, final LoginPageVisibilityService loginPageVisibilityService,
        final Settings settings) {
        _authorizationContextProvider = authorizationContextProvider;
        _personService = personService;
        _loginPageVisibilityService = loginPageVisibilityService;
        _settings = settings;
    }

    @RequestMapping(value = "/requestActivation", produces = MediaType.TEXT_HTML_VALUE)
    public void requestActivationPage(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException {
        final AuthorizationCheckContext authCtx =
            _authorizationContextProvider.getAuthorizationCheckContextForLoggedInOrNotLoggedInUser();
        if (!_loginPageVisibilityService.isActivationPossible(authCtx)) {
            RedirectUtil.redirectToToken(request, response, null); // redirect back to token
            // Returning here keeps the request-activation redirect from being sent as well.
            return;
        }
        response.sendRedirect(LoginPage.REQUEST_ACCOUNT_ACTIVATION.getUrl());
    }


    @RequestMapping(value = "/activateAccount/{activationToken}", produces = MediaType.TEXT_HTML_VALUE)
    public void activateAccount(final HttpServletRequest request, final HttpServletResponse response,
        @PathVariable("activationToken") final String activationToken)
        throws IOException {
        final AccountActivationResult result;

        // With opt-in activation disabled the token is never looked up, so every link, valid or
        // not, ends on the failure page.
        if (_settings.isActivationViaOptInEnabled()) {
            result = _personService.activateAccount(activationToken);
        } else {
            result = AccountActivationResult.ERROR; // always redirect to error page
        }
        response.sendRedirect(page(result).getUrl());
    }

    @Nonnull
    private static LoginPage page(final AccountActivationResult result) {
        // ACCOUNT_BLOCKED goes to the blocked page and READY_FOR_LOGIN to the success page; every
        // other result, including the ERROR set above, falls to the failure page.
        switch (result) {
            case ACCOUNT_BLOCKED:
                return LoginPage.ACCOUNT_ACTIVATION_BLOCKED;
            case READY_FOR_LOGIN:
                return LoginPage.ACCOUNT_ACTIVATION_SUCCEED;
            default:
                return LoginPage.ACCOUNT_ACTIVATION_FAILURE;
        }
    }

}
