/*
 * Runs on every request and may add one cookie. It acts when the security context holds a
 * remember-me authentication and the request has no cookie named JWT_COOKIE_NAME. In that case it
 * asks the JwtCookieManager to add that cookie to the response, then passes the request on. It
 * reads the context set by earlier filters, so it only sees a remember-me login if it is placed
 * after the filter that establishes it.
 */
package de.braretix.auth;

import de.braretix.jwtfilter.JwtAuthenticationProcessingFilter;
import de.braretix.onx.security.jwt.JwtCookieManager;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.RememberMeAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.GenericFilterBean;

/**
 * Gives a user who was logged in by remember-me the cookie with the login JWT, which the other
 * services of the platform read, if the request does not carry it.
 */
@ParametersAreNonnullByDefault
public class JustIdCookieOnRememberMeFilter extends GenericFilterBean {

    private final JwtCookieManager _jwtCookieManager;

    public JustIdCookieOnRememberMeFilter(@Nonnull final JwtCookieManager jwtCookieManager) {
        _jwtCookieManager = jwtCookieManager;
    }

    @Override
    public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain chain) throws IOException, ServletException {
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // The casts are guarded by the instanceof checks, so a non-HTTP request simply skips the
        // cookie step.
        if (authentication instanceof RememberMeAuthenticationToken && req instanceof HttpServletRequest
                && res instanceof HttpServletResponse && !hasJwtCookie((HttpServletRequest) req)) {
            _jwtCookieManager.addCookie((HttpServletRequest) req, (HttpServletResponse) res, authentication);
        }
        // The chain continues in every case. The cookie is added first because headers can no
        // longer be changed once the response is committed.
        chain.doFilter(req, res);
    }

    private static boolean hasJwtCookie(final HttpServletRequest request) {
        // getCookies returns null, not an empty array, when the request carries no cookies.
        final Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (final Cookie cookie : cookies) {
                if (JwtAuthenticationProcessingFilter.JWT_COOKIE_NAME.equals(cookie.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
