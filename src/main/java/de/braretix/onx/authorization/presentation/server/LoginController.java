/*
 * Serves the login-related HTTP endpoints. Logout redirects to the system domain, SSO and
 * external-login probes answer with fixed plain text, and the login entry point either sends a
 * signed-in user to the token redirect or passes the request on. An error view follows a failed
 * external login, and a login front end reads JSON data (page options, footer pages, legal
 * agreement) from here. Localized texts come from I18nService proxies created for the language
 * resolved from each request. The external error view and the footer list are filled by private
 * helpers that add to a builder or list passed in by the caller.
 */
package de.braretix.onx.authorization.presentation.server;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.i18n.FooterpagesConstants;
import com.ellebex.toro.common.shared.i18n.LoginConstants;
import com.ellebex.toro.common.shared.model.LegalAgreement;
import com.ellebex.toro.common.shared.model.LoginFooterConfig;
import com.ellebex.toro.common.shared.model.LoginFooterPage;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.auth.AuthenticationUtils;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.FrontendLoginService;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.presentation.server.util.RedirectUtil;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.design.shared.model.StaticWebResource;
import de.braretix.onx.design.shared.model.WebResource;
import de.braretix.onx.server.LoginPageVisibilityService;
import de.braretix.onx.server.model.LoginConfig;
import de.braretix.onx.server.model.LoginPageConfig;
import de.braretix.web.design.WebResourceHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.AccountExpiredException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.ModelAndView;

@Controller
@ParametersAreNonnullByDefault
public class LoginController {
  private static final String SUCCESS_PATH = "/login/success";
  private static final String SSO_PATH = "/login/sso";
  /**
   * Each external error page gets exactly one title and one description, because only one of the
   * two helpers ever puts these keys; ImmutableMap.Builder.build rejects duplicate keys, so a
   * second put of either key would fail the request.
   */
  private static final String TITLE = "title";
  private static final String DESCRIPTION = "description";

  private static final Logger LOG = LoggerFactory.getLogger(LoginController.class);

  private final FrontendLoginService _loginService;
  private final SessionAuthorizationContextProvider _authorizationContextProvider;
  private final LocaleResolver _localeResolver;
  private final WebResourceHandler _webResourceHandler;
  private final Settings _settings;
  private final I18nService _i18nService;
  private final LoginPageVisibilityService _loginPageVisibilityService;
  private final ServerUrlUtil _serverUrlUtil;
  /**
   * Prefixed directly to the bundle file name with no separator added, so a value such as /libs/
   * yields /libs/just-client-libs.bundle.css and the value needs its trailing slash.
   */
  @Value("${just.client.libs.path}")
  private String _justClientLibsPath;
  /**
   * Boxed and handed unchanged to LoginConfig in getLoginConfig.
   */
  @Value("${microsoftTeamsEnabled}")
  private Boolean _microsoftTeamsEnabled;

  @Autowired
  public LoginController(
      final FrontendLoginService loginService,
      final SessionAuthorizationContextProvider authorizationContextProvider,
      final LocaleResolver localeResolver,
      final WebResourceHandler webResourceHandler,
      final Settings settings,
      final I18nService i18nService,
      final ServerUrlUtil serverUrlUtil,
      final LoginPageVisibilityService loginPageVisibilityService) {
    _loginService = loginService;
    _authorizationContextProvider = authorizationContextProvider;
    _localeResolver = localeResolver;
    _webResourceHandler = webResourceHandler;
    _settings = settings;
    _i18nService = i18nService;
    _serverUrlUtil = serverUrlUtil;
    _loginPageVisibilityService = loginPageVisibilityService;
  }

  /**
   * The service is handed the response before sendRedirect commits it, so anything the service
   * writes to the response still reaches the client.
   */
  @RequestMapping("/logout")
  public void logout(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    _loginService.logout(request, response);

    // redirect to the system domain after logout
    response.sendRedirect(_serverUrlUtil.getSystemDomainPrefix());
  }

  /**
   * Answers every request to the SSO path with the fixed plain-text body ok and reads no state.
   */
  @Nonnull
  @RequestMapping(value = SSO_PATH, produces = "text/plain")
  @ResponseBody
  public String showSsoPage() {
    LOG.debug("showSsoPage");
    return "ok";
  }

  /**
   * Renders the login_success view with whatever attributes the model already holds; nothing is
   * added here.
   */
  @Nonnull
  @RequestMapping(value = SUCCESS_PATH, produces = "text/html")
  public ModelAndView showSucessPage(final Model model) {
    LOG.debug("showSucessPage");
    return new ModelAndView("login_success", model.asMap());
  }

  @RequestMapping(value = "/login", produces = "text/html")
  public void showLoginPage(final HttpServletRequest request, final HttpServletResponse response) {
    // This lookup also covers anonymous requests, so it decides between the token redirect and the
    // normal login flow.
    AuthorizationCheckContext authCtx = _authorizationContextProvider
        .getAuthorizationCheckContextForLoggedInOrNotLoggedInUser();
    // in case the user is already logged in and visits the log in page we automatically redirect
    // him using his personal authentication token
    if (authCtx.isAuthenticatedUser()) {
      RedirectUtil.redirectToToken(request, response, null);
      // Returning here is required; otherwise the code below would try to answer the same response
      // a second time.
      return;
    }

    // An IOException from either branch is logged and rethrown as ServiceException, which this
    // method throws without declaring it, so it is unchecked.
    try {
      // in case of an error show login error page
      AuthenticationException authError = AuthenticationUtils.getAuthenticationException(request);
      // With no pending authentication error, the request goes on to the platform's login page at
      // "/login" of the host, outside this program's context path.
      if (authError != null) {
        AuthenticationUtils.handleAuthenticationFailure(response);
      } else {
        response.sendRedirect("/login");
      }
    } catch (IOException e) {
      LOG.error("Redirect to new login page failed with exception:", e);
      throw new ServiceException(e);
    }
  }

  /**
   * Both external-login endpoints return fixed plain-text bodies and read nothing from the
   * request.
   */
  @Nonnull
  @RequestMapping(value = "/external/login", produces = "text/plain")
  @ResponseBody
  public String showExternalLoginPage() {
    return "external login triggered";
  }

  @Nonnull
  @RequestMapping(value = "/external/login/success", produces = "text/plain")
  @ResponseBody
  public String showExternalLoginSuccess() {
    return "external login succeeded";
  }

  /**
   * A missing type defaults to t, which does not match unfe, so a request with no type shows the
   * generic login error unless a lock, expiry or disabled exception takes precedence.
   */
  @Nonnull
  @RequestMapping(value = "/external/login/error")
  public ModelAndView showExternalLoginErrorPage(
      @RequestParam(name = "type", defaultValue = "t") final String type,
      @RequestParam(name = "objectGUID", required = false) final String objectGUID,
      final HttpServletRequest request,
      final HttpServletResponse response) {
    // Read from the request attributes; any value other than the three exception types handled
    // below, including null, falls through to the type parameter.
    final Object exception = request.getAttribute("SPRING_SECURITY_LAST_EXCEPTION");
    final String locale = _localeResolver.resolveLocale(request).getLanguage();
    final LoginConstants loginMessages = _i18nService.createProxy(LoginConstants.class, locale);
    // Only the main stylesheet is resolved; ImmutableMap.Builder rejects null values, so a missing
    // resource name or favicon setting would make put throw.
    final ImmutableMap<WebResource, String> resourceNames = _webResourceHandler
        .getCurrentResourceNames(ImmutableSet.of(StaticWebResource.JUCO_MAIN_CSS), request, response);
    final String mainStyleResource = resourceNames.get(StaticWebResource.JUCO_MAIN_CSS);

    final ImmutableMap.Builder<String, Object> parameters = new ImmutableMap.Builder<String, Object>()
        .put("favIconUrl", _settings.getFavIconUrl())
        .put("favIconImageType", _settings.getFavIconImageType())
        .put("mainStyleResource", mainStyleResource)
        .put("componentsStyleResource", _justClientLibsPath + "just-client-libs.bundle.css")
        .put("internalLogin", loginMessages.toInternalLoginAfterFailedExternalLogin());

    // An internal account exception wins over the type parameter; only when none matched does the
    // type choose the texts.
    if (!parametersForInternalException(exception, loginMessages, parameters)) {
      parametersForErrorType(type, objectGUID, loginMessages, parameters);
    }
    return new ModelAndView("external_login_error", parameters.build());
  }

  /**
   * Collects the login page options for the current, possibly anonymous, user, together with the
   * footer pages in the request language, the default site title, the favicon URL and the Teams
   * flag, into one LoginConfig returned as the response body.
   */
  @GetMapping("/login/config")
  @ResponseBody
  @Nonnull
  public LoginConfig getLoginConfig(final HttpServletRequest request) {
    AuthorizationCheckContext authCtx = _authorizationContextProvider
        .getAuthorizationCheckContextForLoggedInOrNotLoggedInUser();

    LoginPageConfig loginPageConfig = _loginPageVisibilityService.getLoginPageConfig(authCtx);
    List<LoginFooterConfig> footerLinks = getFooterLinks(request);
    String platformTitle = _settings.getDefaultSiteTitle();
    String favIcon = _settings.getFavIconUrl();

    return new LoginConfig(loginPageConfig.isAccountActivationPossible(),
        loginPageConfig.isRequestNewPasswordPossible(),
        footerLinks,
        platformTitle,
        favIcon,
        _microsoftTeamsEnabled);
  }

  @GetMapping("/login/legalAgreement")
  @ResponseBody
  @Nonnull
  public LegalAgreement getLegalAgreement(final HttpServletRequest request) {
    // Only the language part of the resolved locale is used, so de_AT and de_DE both select the de
    // texts.
    final String locale = _localeResolver.resolveLocale(request).getLanguage();
    final BasicConstants basicConstants = _i18nService.createProxy(BasicConstants.class, locale);
    return new LegalAgreement(basicConstants.legalAgreementHeader(),
        basicConstants.legalAgreementText());
  }

  @Nonnull
  private List<LoginFooterConfig> getFooterLinks(final HttpServletRequest request) {
    final String locale = _localeResolver.resolveLocale(request).getLanguage();
    final FooterpagesConstants footer = _i18nService.createProxy(FooterpagesConstants.class, locale);

    return createFooterConfig(footer);
  }

  /**
   * Returns true exactly when it has put a title and description; LockedException is checked
   * first, and a null exception fails both instanceof tests, so it returns false.
   */
  private boolean parametersForInternalException(
      final Object exception,
      final LoginConstants loginMessages,
      final ImmutableMap.Builder<String, Object> parameters) {
    if (exception instanceof LockedException) {
      parameters.put(TITLE, loginMessages.blockedUserTitle());
      parameters.put(DESCRIPTION, loginMessages.blockedUserDescription());
      return true;
    }

    if (exception instanceof AccountExpiredException || exception instanceof DisabledException) {
      parameters.put(TITLE, loginMessages.inactivateUserTitle());
      parameters.put(DESCRIPTION, loginMessages.inactivateUserDescription());
      return true;
    }
    return false;
  }

  /**
   * For type unfe a missing objectGUID is shown as ???; every other type, including the default t,
   * gets the generic texts.
   */
  private void parametersForErrorType(
      final String type,
      @Nullable final String objectGUID,
      final LoginConstants loginMessages,
      final ImmutableMap.Builder<String, Object> parameters) {
    if ("unfe".equals(type)) {
      parameters.put(TITLE, loginMessages.unknownUserTitle());
      parameters.put(DESCRIPTION, loginMessages.unknownUserDescription(MoreObjects.firstNonNull(objectGUID, "???")));
    } else {
      parameters.put(TITLE, loginMessages.otherLoginErrorTitle());
      parameters.put(DESCRIPTION, loginMessages.otherLoginErrorDescription());
    }
  }

  @Nonnull
  private List<LoginFooterConfig> createFooterConfig(final FooterpagesConstants footer) {
    final List<LoginFooterConfig> config = new ArrayList<>();
    if (!footer.agb().isBlank()) {
      // The terms page gathers seven text parts, privacy four, about three, and every other page
      // one.
      final String[] texts = {
          footer.agbTextPart1(),
          footer.agbTextPart2(),
          footer.agbTextPart3(),
          footer.agbTextPart4(),
          footer.agbTextPart5(),
          footer.agbTextPart6(),
          footer.agbTextPart7()
      };
      config.add(getFooterConfigItem(LoginFooterPage.TERMS, footer.agb(), texts));
    }

    if (!footer.datenschutz().isBlank()) {
      final String[] texts = {
          footer.datenschutzTextPart1(),
          footer.datenschutzTextPart2(),
          footer.datenschutzTextPart3(),
          footer.datenschutzTextPart4()
      };
      config.add(getFooterConfigItem(LoginFooterPage.PRIVACY, footer.datenschutz(), texts));
    }

    if (!footer.impressum().isBlank()) {
      final String[] texts = { footer.impressumText() };
      config.add(getFooterConfigItem(LoginFooterPage.IMPRINT, footer.impressum(), texts));
    }

    if (!footer.hilfe().isBlank()) {
      final String[] texts = { footer.hilfeText() };
      config.add(getFooterConfigItem(LoginFooterPage.HELP, footer.hilfe(), texts));
    }

    if (!footer.presse().isBlank()) {
      final String[] texts = { footer.presseText() };
      config.add(getFooterConfigItem(LoginFooterPage.PRESS, footer.presse(), texts));
    }

    if (!footer.uebertoro().isBlank()) {
      final String[] texts = {
          footer.uebertoroText(),
          footer.uebertoroTextPart2(),
          footer.uebertoroTextPart3() };
      config.add(getFooterConfigItem(LoginFooterPage.ABOUT, footer.uebertoro(), texts));
    }

    if (!footer.articlesOfAssociation().isBlank()) {
      final String[] texts = { footer.articlesOfAssociationText() };
      config.add(getFooterConfigItem(LoginFooterPage.ARTICLES_OF_ASSOCIATION, footer.articlesOfAssociation(), texts));
    }

    return config;
  }

  /**
   * Joins the non-blank parts in array order with no separator, so parts A, a single space and B
   * give AB; whitespace inside a non-blank part is kept as is.
   */
  @Nonnull
  private LoginFooterConfig getFooterConfigItem(
      final LoginFooterPage key,
      final String title,
      final String[] flowTexts) {
    final StringBuilder builder = new StringBuilder();
    for (final String item : flowTexts) {
      if (!item.isBlank()) {
        builder.append(item);
      }
    }
    return new LoginFooterConfig(key, title, builder.toString());
  }
}
