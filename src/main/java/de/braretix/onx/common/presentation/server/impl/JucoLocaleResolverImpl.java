/*
 * Resolves each request's locale and persists a chosen language in a cookie. Resolution tries an
 * available "locale" request parameter first, then an available cookie value, then Spring's
 * Accept-Language resolver limited to the available languages. The result is cached in a request
 * attribute for later calls in the same request. setLocale and setLanguage check a new choice
 * against the available codes, fall back to the configured default, and write both the request
 * cache and the cookie.
 */
package de.braretix.onx.common.presentation.server.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.business.LanguageService;

import de.braretix.onx.common.presentation.server.JucoLocaleResolver;
import de.braretix.onx.common.shared.server.util.CookieUtil;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.common.shared.util.StringUtil;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;

@Service
@Lazy(false)
@Primary
@ParametersAreNonnullByDefault
public class JucoLocaleResolverImpl implements JucoLocaleResolver {
    private static final String PERSISTED_LOCALE_COOKIE = "jc_locale";
    /**
     * Request-scoped attribute key under which the resolved or newly set Locale is cached for the
     * rest of the request.
     */
    private static final String PERSISTED_LOCALE_ATTRIBUTE = "jc_request_locale";

    private final Settings _settings;
    private final LanguageService _languageService;
    private final AcceptHeaderLocaleResolver _delegateResolver;

    @Autowired
    public JucoLocaleResolverImpl(final Settings settings,
            final LanguageService languageService) {
        _settings = settings;
        _languageService = languageService;
        _delegateResolver = new AcceptHeaderLocaleResolver();

        // The delegate's supported list is built once here from the language codes, while the
        // parameter and cookie checks below query the service on each call.
        final List<Locale> supportedLocales = _languageService.getAvailableLanguageCode().stream().map(Locale::new)
                .collect(Collectors.toList());

        _delegateResolver.setSupportedLocales(supportedLocales);
        _delegateResolver.setDefaultLocale(toLocale(_settings.defaultLanguage()));
    }

    @CheckForNull
    private static Locale getCachedLocale() {
        // Without request attributes bound to the current thread, nothing is cached, and
        // resolveLocale resolves again on every call.
        final RequestAttributes holder = RequestContextHolder.getRequestAttributes();
        if (holder != null) {
            final Object attribute = holder.getAttribute(PERSISTED_LOCALE_ATTRIBUTE, RequestAttributes.SCOPE_REQUEST);
            if (attribute instanceof Locale) {
                return (Locale) attribute;
            }
        }
        return null;
    }

    private static void setAsCachedLocale(final Locale locale) {
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        if (requestAttributes != null) {
            requestAttributes.setAttribute(PERSISTED_LOCALE_ATTRIBUTE, locale, RequestAttributes.SCOPE_REQUEST);
        }
    }

    @Nonnull
    private static Locale toLocale(final String languageId) {
        return new Locale(languageId);
    }

    @Nonnull
    private Locale getDefaultLocale() {
        return toLocale(_settings.defaultLanguage());
    }

    @Nonnull
    private Locale getRequestLocale(final HttpServletRequest request) {
        final Set<String> availableLanguageCodes = _languageService.getAvailableLanguageCode();

        // Example with "de" available: "?locale=de" wins over a cookie of "fr", while an
        // unavailable value such as "xx" is ignored and the cookie is tried next; the parameter is
        // not written to the cookie here.
        final String requestedLocale = request.getParameter("locale");
        if (availableLanguageCodes.contains(requestedLocale)) {
            return toLocale(requestedLocale);
        }

        final String cookieValue = getCookieValue(request);
        if (cookieValue != null && availableLanguageCodes.contains(cookieValue)) {
            return toLocale(cookieValue);
        }

        // Falls back to the Accept-Language header matched against the supported locales, giving
        // the default language when nothing matches.
        return _delegateResolver.resolveLocale(request);
    }

    @Override
    public Locale resolveLocale(final HttpServletRequest request) {
        final Locale cachedLocale = getCachedLocale();

        // A locale set by setLocale earlier in this request is also found here and takes
        // precedence over the parameter and the cookie.
        if (cachedLocale != null) {
            return cachedLocale;
        }

        final Locale resolvedLocale = getRequestLocale(request);

        // cache for lifetime of the request.
        setAsCachedLocale(resolvedLocale);

        return resolvedLocale;
    }

    @Override
    public void setLocale(final HttpServletRequest request, final HttpServletResponse response,
            final Locale locale) {
        // A locale is accepted only when its language code is among the available codes; otherwise
        // the default language from settings replaces it. An accepted locale is cached as given,
        // country included, while the cookie keeps only its language.
        final String languageId = locale == null ? null : locale.getLanguage();
        final Locale newLocale = _languageService.getAvailableLanguageCode().contains(languageId) ? locale
                : getDefaultLocale();

        // cache in request attributes.
        setAsCachedLocale(newLocale);

        // persist in cookie.
        setCookieValue(request, response, newLocale);
    }

    @Override
    public void setLanguage(final HttpServletRequest request, final HttpServletResponse response,
            final String languageId) {
        setLocale(request, response,
                languageId == null ? null : toLocale(languageId));
    }

    @CheckForNull
    private String getCookieValue(final HttpServletRequest request) {
        return CookieUtil.getCookieValueOrNull(PERSISTED_LOCALE_COOKIE, request);
    }

    private void setCookieValue(final HttpServletRequest request, final HttpServletResponse response,
            final Locale locale) {
        // The cookie stores only the language code and lives 356 days, which TimeUnit turns into
        // 30,758,400 seconds before the value is converted to an int.
        CookieUtil.addCookie(PERSISTED_LOCALE_COOKIE, locale.getLanguage(),
                Numbers.longToInt(TimeUnit.DAYS.toSeconds(356)), request, response);
    }

    @Override
    public String resolveLanguage(final HttpServletRequest request) {
        return resolveLocale(request).getLanguage();
    }

    /**
     * Seeds the cookie only when it is missing or blank, using the resolved locale, which may come
     * from the parameter or the header. Always returns true, so request processing continues.
     */
    public boolean preHandle(
            final HttpServletRequest request,
            final HttpServletResponse response,
            final Object handler) {
        final String cookieValue = getCookieValue(request);
        if (StringUtil.isBlank(cookieValue)) {
            setCookieValue(request, response, resolveLocale(request));
        }

        return true;
    }
}
