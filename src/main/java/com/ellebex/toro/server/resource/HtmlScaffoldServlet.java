/*
 * Builds and serves the application's HTML shell page for a logged-in user, as a Spring MVC
 * controller. handleRequest first deals with a react-mode switch, logout, the user's locale,
 * authentication and terms acceptance, any of which may redirect or return early. Otherwise it
 * fills a model map for the "just" view with texts, resource URLs, a JSON start configuration, the
 * user's context as JSON, the ordered script list and tracking settings. getScriptFiles reads the
 * react-mode cookie from the incoming request, so a mode chosen by parameter only changes the
 * scripts on a later request.
 */
package com.ellebex.toro.server.resource;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.server.UrlBuilder;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.io.Resources;

import de.braretix.context.api.business.JustContextService;
import de.braretix.context.api.model.JustContext;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.FrontendLoginService;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.presentation.shared.config.OptionalEntityIdStartConfigurationField;
import de.braretix.onx.common.presentation.shared.config.StringStartConfigurationField;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.model.StaticWebResource;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeWebResource;
import de.braretix.onx.design.shared.model.WebResource;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.server.i18n.I18nServlet;
import de.braretix.onx.tracking.TrackingService;
import de.braretix.onx.tracking.model.TrackingSettings;
import de.braretix.web.design.WebResourceHandler;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.gwtwidgets.server.spring.ServletUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

@Service("htmlScaffoldServlet")
public class HtmlScaffoldServlet implements Controller, InitializingBean {
  private static final Logger LOG = LoggerFactory.getLogger(HtmlScaffoldServlet.class);

  private static final String SERVLET_PATH = "html";

  private static final String CUSTOMER_JAVASCRIPT_FILE = "custom.js";

  private static final String JUST_AUTHENTICATION_URL = "/authentication/adfs/authenticate";

  /**
   * Serves as both the request parameter name and the cookie name that carry the chosen script
   * bundle mode.
   */
  private static final String REACT_MODE = "react-mode";

  private static final String REACT_DEV = "development";
  private static final String REACT_PROD = "production";

  private final String _imageServerUrl;

  private final Settings _settings;

  private final String _version;

  @Autowired
  private I18nService _i18nService;

  @Autowired
  private ServerUrlUtil _serverUrlUtil;

  @Autowired
  private SessionAuthorizationContextProvider _authorizationContextProvider;

  @Autowired
  private I18nServlet _i18nServlet;

  @Autowired
  private PersonService _personService;

  @Autowired
  private FrontendLoginService _loginService;

  @Autowired
  private WebResourceHandler _webResourceHandler;

  @Autowired
  private ThemeService _themeService;

  @Autowired
  private TrackingService _trackingService;

  @Autowired
  private LocaleResolver _localeResolver;

  @Value("${just.client.libs.path}")
  private String _justClientLibsPath;

  @Value("${just-drive.app.url}")
  private String _driveAppUrl;

  @Value("${just.client.components.lib.url}")
  private String _justClientComponentsLib;

  @Value("${just-context.libs.url}")
  private String _justContextLib;

  @Value("${just-search.libs.url}")
  private String _justSearchLib;

  @Value("${just-notification.libs.url:/notification/bundles/notification.bundle.js}")
  private String _justNotificationLib;

  @Value("${just-people.app.url:/people/bundles/people.bundle.js}")
  private String _peopleAppUrl;

  @Value("${just-next-search.app.url:/next-search/bundles/next-search.bundle.js}")
  private String _nextSearchAppUrl;

  @Value("${just-news.app.url:/news/bundles/news.bundle.js}")
  private String _newsAppUrl;

  @Value("${just-wiki.app.url:/wiki/bundles/wiki.bundle.js}")
  private String _wikiAppUrl;

  @Value("${just-chat.app.url:/chat/bundles/chat.bundle.js}")
  private String _chatAppUrl;

  @Value("${just-admin.app.url:/admin/bundles/admin.bundle.js}")
  private String _adminAppUrl;

  @Value("${just-connect.app.url:/connect/scripts/connect.js}")
  private String _connectAppUrl;

  @Value("${just-connect.libs.url:/connect/scripts/connect-libs.js}")
  private String _connectLibsUrl;

  @Value("${just-connect.css.url:/connect/styles/connect.css}")
  private String _connectCssUrl;

  @Autowired
  private JustContextService _justContextService;

  @Autowired
  private JucoObjectMapper _jucoObjectMapper;

  @Autowired
  private AppConfigService _appConfigService;

  private final boolean _collectRequests;
  private final boolean _profileRequests;

  /**
   * The constructor only stores these values; the autowired fields are injected after it runs, so
   * none of them may be used here.
   */
  @Autowired
  public HtmlScaffoldServlet(final Settings theSettings,
      @Value("${imageServerUrl}") final String theImageServerUrl,
      @Value("${justconnect.version}") final String theVersion,
      @Value("${collectRequests:true}") final boolean theCollectRequests,
      @Value("${profileRequests:false}") final boolean theProfileRequests) {

    _imageServerUrl = theImageServerUrl;
    _settings = theSettings;
    _version = theVersion;
    _collectRequests = theCollectRequests;
    _profileRequests = theProfileRequests;
  }

  @Override
  public void afterPropertiesSet() {
    // Spring calls this after injection, so _serverUrlUtil is set by now; the port is stored
    // statically on UrlBuilder and is therefore shared by every caller of that class.
    UrlBuilder.setProxyPort(_serverUrlUtil.getSystemPort());
  }

  @Nonnull
  private String loadCustomerJavaScript() {
    try {
      final URL resource;
      try {
        // Guava throws IllegalArgumentException when the resource is not on the classpath, so a
        // missing custom.js yields an empty script instead of failing the page.
        resource = Resources.getResource(CUSTOMER_JAVASCRIPT_FILE);
      } catch (final IllegalArgumentException e) {
        // File does not exist. That's fine
        return "";
      }

      return Resources.toString(resource, Charsets.UTF_8);
    } catch (final IOException e) {
      LOG.error("Cold not load customer specific JavaScript", e);
      return "";
    }
  }

  @Override
  public ModelAndView handleRequest(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException,
      TemplateException,
      JSONException {
    ServletUtils.setResponse(response);
    final String reactMode = request.getParameter(REACT_MODE);
    if (StringUtils.isNotBlank(reactMode)) {
      // "dev" or "development" picks the development bundle and "prod" or "production" picks the
      // production one; any other non-blank value sets no cookie.
      final boolean setToDev = reactMode.equals("dev") || reactMode.equals("development");
      final boolean setToProd = reactMode.equals("prod") || reactMode.equals("production");

      if (setToDev) {
        response.addCookie(new Cookie(REACT_MODE, REACT_DEV));
      } else if (setToProd) {
        response.addCookie(new Cookie(REACT_MODE, REACT_PROD));
      }
    }

    // Any non-blank value triggers logout, after which the redirect honours an optional token
    // parameter.
    if (StringUtils.isNotBlank(request.getParameter("logout"))) {
      _loginService.logout(request, response);
      return redirect(request, response);
    }

    // Set user's preferred language
    final Optional<DBPerson> currentUser = Optional.ofNullable(SecurityUtils.getUserIdOrNull())
        .map(_personService::getPersonById);

    // The locale is only changed when a user id is known and the loaded person has a language id,
    // e.g. "de_DE" is parsed to the German/Germany locale.
    if (currentUser.map(DBPerson::getLanguageId).isPresent()) {
      _localeResolver.setLocale(
          request,
          response,
          org.springframework.util.StringUtils.parseLocaleString(
              currentUser.get().getLanguageId()));
    }

    final AuthorizationCheckContext anonymousCtx = _authorizationContextProvider
        .getAuthorizationCheckContextForLoggedInOrNotLoggedInUser();

    // Unauthenticated users never see the page: they get either the external authentication
    // redirect view or a redirect to /login.
    if (!anonymousCtx.isAuthenticatedUser()) {
      if (_settings.isAdfsEnabled()) {
        return redirectToAdfs();
      } else {
        // if adfs is not enabled we redirect to internal User/Password login page
        response.sendRedirect("/login");

        // Returning null tells Spring MVC the response has already been handled, so no view is
        // rendered.
        return null;
      }
    }

    final AuthorizationContext authCtx = anonymousCtx.asAuthorizationContext();
    final PersonId userId = authCtx.getUserId();
    final String locale = authCtx.getLocale();

    final BasicConstants basicConst =
        _i18nService.createProxy(
            BasicConstants.class,
            locale);

    final Theme defaultTheme = _themeService.getDefaultTheme();

    final Map<String, Object> model = Maps.newHashMap();

    if (_settings.isTermsAcceptanceRequired()) {
      final String loginCode = request.getParameter("acceptTerms");
      // A non-blank acceptTerms value is the login code; if accepting fails, the exception is
      // swallowed and the check below decides.
      if (StringUtils.isNotBlank(loginCode)) {
        try {
          _personService.acceptTerms(userId, loginCode);

          return redirect(request, response);
        } catch (final RuntimeException e) {
          // fall through to the terms check below
        }
      }

      final DBPerson userEntity = _personService.getPersonById(userId);
      // A missing person skips this redirect; a termsAccepted of null or false sends the user to
      // the acceptance page with a newly generated login code.
      if (userEntity != null && !Boolean.TRUE.equals(userEntity.getTermsAccepted())) {
        response.sendRedirect("/account/acceptTerms/" + _personService.generateLoginCode(userId));

        return null;
      }
    }

    final BasicMessages basicMsg =
        _i18nService.createProxy(
            BasicMessages.class,
            locale);

    // Each start configuration field may be set only once per request; setting a field again
    // throws IllegalArgumentException.
    final StartConfiguration startConfig = new StartConfiguration();
    model.put("startConfig", startConfig);

    startConfig.set(StringStartConfigurationField.IMAGE_SERVER_URL, _imageServerUrl);

    // The site title is inserted into the localized loading message shown while the application
    // starts.
    model.put("loadingApplicationXPleaseWait", basicMsg.loadingApplicationXPleaseWait(
        _settings.getDefaultSiteTitle()));
    model.put("htmlLoadingTextHint", basicConst.htmlLoadingTextHint());

    model.put("staticResourcePrefix", _serverUrlUtil.getStaticResourcePrefix());
    model.put("dynamicResourcePrefix", _serverUrlUtil.getDynamicResourcePrefix());

    model.put("defaultTitle", _settings.getDefaultSiteTitle());
    startConfig.set(StringStartConfigurationField.PAGE_TITLE_SUFFIX, _settings.getDefaultSiteTitle());
    startConfig.set(
        OptionalEntityIdStartConfigurationField.DOMAIN_ENTITY_ID,
        com.google.common.base.Optional.absent());

    model.put("locale", locale);
    model.put("hide", basicConst.hide());
    model.put("nocacheSuffix", "");

    startConfig.set(StringStartConfigurationField.PLATFORM_VERSION, _version);

    model.put("collectRequests", _collectRequests);
    model.put("profileRequests", _profileRequests);

    model.put("favIconUrl", _settings.getFavIconUrl());
    model.put("favIconImageType", _settings.getFavIconImageType());

    // Built from the locale, the optional displayPropertyKeys flag and the current i18n hash.
    model.put("i18nParams", getI18nParams(request, locale));

    // determine the resource names that should be added to the current page
    final ThemeWebResource defaultThemeResource = ThemeWebResource.of(defaultTheme.getId());
    final ImmutableSet.Builder<WebResource> cssResources = ImmutableSet.<WebResource>builder();
    // The main CSS and the default theme are resolved together; the handler returns their current
    // resource names, and a lookup below may yield null for a resource it does not map.
    cssResources.add(StaticWebResource.JUCO_MAIN_CSS, defaultThemeResource);

    final ImmutableMap<WebResource, String> cssResourceMap = _webResourceHandler.getCurrentResourceNames(
        cssResources.build(),
        request,
        response);
    final String mainCss = cssResourceMap.get(StaticWebResource.JUCO_MAIN_CSS);

    model.put("jucoDesignResource", mainCss);
    model.put("defaultThemeResource", defaultThemeResource);
    model.put("defaultThemeResourceUri", cssResourceMap.get(defaultThemeResource));

    // The libs path is prefixed by plain concatenation, so it must already end with a separator,
    // e.g. "/libs/" gives "/libs/just-client-libs.bundle.css".
    final ImmutableSet.Builder<String> cssFiles = ImmutableSet.<String>builder()
        .add(
            _justClientLibsPath +
                "just-client-libs.bundle.css");
    model.put("cssFiles", cssFiles.build());

    // the Just Context is put into the html as a JSON string
    final JustContext justContext = _justContextService.getContext(authCtx);
    // The context is serialized here so the template can embed it in the page as a JSON string.
    model.put("justContext", _jucoObjectMapper.writeValueAsString(justContext));

    final ImmutableSet<String> scriptFiles = getScriptFiles(request, response, authCtx);
    model.put("scriptFiles", scriptFiles);
    model.put("contextPath", request.getContextPath());

    startConfig.set(StringStartConfigurationField.CUSTOMER_JAVA_SCRIPT, loadCustomerJavaScript());

    // put tracking settings into the model
    final TrackingSettings trackingSettings = _trackingService.getTrackingSettings(authCtx);
    // Missing tracking values become empty strings so the template always receives a string for
    // these keys.
    model.put("matomoURL", Objects.requireNonNullElse(trackingSettings.getMatomoUrl(), ""));
    model.put("matomoSiteId", Objects.requireNonNullElse(trackingSettings.getMatomoSiteId(), ""));
    model.put("cookieBannerEnabled", trackingSettings.isCookieBannerEnabled());

    putEnabledFeatureToggles(model);

    // Rendering also sets headers that stop the page from being cached.
    return renderJust(response, model);
  }

  @Nonnull
  private ImmutableSet<String> getScriptFiles(
      final HttpServletRequest request,
      final HttpServletResponse response,
      final AuthorizationContext authCtx) {
    // An ImmutableSet keeps insertion order and drops duplicates, so a URL added twice stays at
    // its first position, e.g. the people app added below and again for the PEOPLE core app
    // appears once.
    final ImmutableSet.Builder<String> scriptBuilder = ImmutableSet.builder();

    // determine the resource names that should be added to the current page
    final ImmutableSet<WebResource> jsResources = ImmutableSet.<WebResource>of(StaticWebResource.LIBRARIES_JS);
    final ImmutableMap<WebResource, String> jsResourceMap = _webResourceHandler.getCurrentResourceNames(
        jsResources,
        request,
        response);

    // Library scripts come first; null resource names are filtered out because the handler may not
    // map every requested resource.
    scriptBuilder.addAll(
        jsResourceMap.values()
            .stream()
            .filter(Objects::nonNull)
            .collect(ImmutableSet.toImmutableSet()));

    // JUST Client library, dev or prod bundle depending on the react mode cookie
    if (StringUtils.isNotBlank(_justClientLibsPath)) {
      final String reactMode = getCookieValue(request, REACT_MODE);

      // Only a cookie value of exactly "development" selects the dev bundle; a missing or other
      // value falls back to the production bundle.
      if (reactMode != null && reactMode.equals(REACT_DEV)) {
        scriptBuilder.add(_justClientLibsPath + "just-client-libs.dev.bundle.js");
      } else {
        scriptBuilder.add(_justClientLibsPath + "just-client-libs.bundle.js");
      }
    }

    if (StringUtils.isNotBlank(_justClientComponentsLib)) {
      scriptBuilder.add(_justClientComponentsLib);
    }

    if (StringUtils.isNotBlank(_justContextLib)) {
      scriptBuilder.add(_justContextLib);
    }

    if (StringUtils.isNotBlank(_justSearchLib)) {
      scriptBuilder.add(_justSearchLib);
    }

    if (StringUtils.isNotBlank(_justNotificationLib)) {
      scriptBuilder.add(_justNotificationLib);
    }

    if (StringUtils.isNotBlank(_driveAppUrl)) {
      scriptBuilder.add(_driveAppUrl);
    }

    // Unlike the URL fields, this bundle path is fixed and depends only on the settings flag.
    if (_settings.superdriveEnabled()) {
      scriptBuilder.add("/superdrive/bundles/superdrive.bundle.js");
    }

    if (StringUtils.isNotBlank(_peopleAppUrl)) {
      scriptBuilder.add(_peopleAppUrl);
    }

    if (_settings.nextSearchEnabled()) {
      scriptBuilder.add(_nextSearchAppUrl);
    }

    // Core apps available to this user add their own bundles after the fixed ones, in the order
    // returned.
    final ImmutableList<UserCoreAppConfig> availableCoreApps = _appConfigService.getAvailableCoreAppsConfigs(authCtx);

    availableCoreApps.forEach((app) -> {
      switch (app.getApp()) {
        case PEOPLE:
          scriptBuilder.add(_peopleAppUrl);
          break;
        case NEWS:
          scriptBuilder.add(_newsAppUrl);
          break;
        case WIKI:
          scriptBuilder.add(_wikiAppUrl);
          break;
        case CONVERSATIONS:
          scriptBuilder.add(_chatAppUrl);
          break;
        case DRIVE:
          scriptBuilder.add(_driveAppUrl);
          break;
        // This app contributes no script of its own.
        case SOCIAL:
          // nothing to do here
          break;
        case ADMIN:
          scriptBuilder.add(_adminAppUrl);
          break;
        // Any app value not handled above throws here, which aborts building the whole page.
        default:
          throw new IllegalArgumentException(app + " is unknown");
      }
    });

    return scriptBuilder.build();
  }

  private ModelAndView redirectToAdfs() {
    // Renders a separate view that forwards the browser to the fixed authentication URL, passing
    // the favicon settings so that view can show them too.
    return new ModelAndView(
        "redirect_to_adfs",
        ImmutableMap.of(
            "justAuthenticationURL",
            JUST_AUTHENTICATION_URL,
            "favIconUrl",
            _settings.getFavIconUrl(),
            "favIconImageType",
            _settings.getFavIconImageType()));
  }

  private ModelAndView redirect(
      @Nonnull final HttpServletRequest request,
      @Nonnull final HttpServletResponse response) throws IOException {
    // A non-blank token is URL-encoded into the fragment of a relative redirect, e.g. token "a b"
    // becomes "html#a+b"; without a token the browser goes to the system domain prefix.
    final String token = request.getParameter("token");
    if (StringUtils.isNotBlank(token)) {
      response.sendRedirect("html#" + URLEncoder.encode(token, Charsets.UTF_8));
    } else {
      response.sendRedirect(_serverUrlUtil.getSystemDomainPrefix());
    }

    return null;
  }

  private ModelAndView renderJust(final HttpServletResponse response, final Map<String, ?> model) {
    response.setContentType("text/html");
    // no-store and max-age=0 make the browser fetch the shell page anew each time; Vary marks the
    // response as dependent on the User-Agent header.
    response.setHeader("Cache-Control", "max-age=0, no-store");
    response.setHeader("Vary", "User-Agent");

    return new ModelAndView("just", model);
  }

  @Nonnull
  private String getI18nParams(@Nonnull final HttpServletRequest request, @Nullable final String locale) {
    // Each optional part ends with "&" and the hash is always appended last, e.g. locale "de" with
    // displayPropertyKeys=true gives "locale=de&displayPropertyKeys=true&hash=" followed by the
    // current hash.
    final StringBuilder i18nParams = new StringBuilder();
    if (StringUtils.isNotBlank(locale)) {
      i18nParams.append("locale=").append(locale).append("&");
    }

    if ("true".equals(request.getParameter("displayPropertyKeys"))) {
      i18nParams.append("displayPropertyKeys=true").append("&");
    }

    i18nParams.append("hash=").append(_i18nServlet.getCurrentHash());

    return i18nParams.toString();
  }

  private void putEnabledFeatureToggles(@Nonnull final Map<String, Object> theModel) {
    final ImmutableMap.Builder<String, Boolean> builder = ImmutableMap.builder();
    // no feature toggles are currently defined
    ImmutableMap<String, Boolean> featureToggle = builder.build();

    // The model key is only present when the map is non-empty, so the template must handle its
    // absence.
    if (!featureToggle.isEmpty()) {
      theModel.put("featureToggleJson", new JSONObject(featureToggle).toString());
    }
  }

  @CheckForNull
  private String getCookieValue(@Nonnull final HttpServletRequest request, @Nonnull final String name) {
    final Cookie[] cookies = request.getCookies();
    // The servlet API returns null instead of an empty array when the request carries no cookies.
    if (cookies == null) {
      return null;
    }
    // When several cookies share the name, the first one in request order wins.
    return Arrays.stream(cookies)
        .filter(c -> c.getName().equals(name))
        .findFirst()
        .map(Cookie::getValue)
        .orElse(null);
  }
}
