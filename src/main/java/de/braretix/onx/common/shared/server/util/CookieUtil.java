package de.braretix.onx.common.shared.server.util;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads, sets and removes cookies. Cookies are set for the context path of the request and are secure
 * when the request is.
 */
public final class CookieUtil {

    private CookieUtil() {
        // utility class
    }

    /**
     * Builds a cookie: {@code CookieUtil.newCookie(name, value).maxAge(-1).httpOnly(true).request(request).path("/").add(response)}.
     */
    public static final class CookieBuilder {
        private final String _name;
        private final String _value;
        /**
         * Without a call to maxAge the cookie is a session cookie.
         */
        private int _maxAge = -1;
        private boolean _httpOnly;
        private String _path;
        private HttpServletRequest _request;

        private CookieBuilder(@Nonnull final String name, @Nonnull final String value) {
            _name = name;
            _value = value;
        }

        /**
         * @param maxAge the lifetime in seconds; negative for a session cookie, 0 to delete the cookie
         */
        @Nonnull
        public CookieBuilder maxAge(final int maxAge) {
            _maxAge = maxAge;
            return this;
        }

        @Nonnull
        public CookieBuilder httpOnly(final boolean httpOnly) {
            _httpOnly = httpOnly;
            return this;
        }

        /**
         * @param path the path of the cookie; without it the context path of the request is used
         */
        @Nonnull
        public CookieBuilder path(@Nonnull final String path) {
            _path = path;
            return this;
        }

        /**
         * @param request the request the cookie answers; gives the default path and the secure flag
         */
        @Nonnull
        public CookieBuilder request(@Nonnull final HttpServletRequest request) {
            _request = request;
            return this;
        }

        @Nonnull
        public Cookie build() {
            final Cookie cookie = new Cookie(_name, _value);
            cookie.setMaxAge(_maxAge);
            cookie.setHttpOnly(_httpOnly);
            // Order of precedence: the explicit path, then the context path of the request, then
            // "/" when no request was given.
            final String path = _path != null ? _path : (_request != null ? contextPath(_request) : "/");
            cookie.setPath(path);
            // Without a request the secure flag stays false.
            if (_request != null) {
                cookie.setSecure(_request.isSecure());
            }
            return cookie;
        }

        /**
         * Adds the cookie to the response.
         */
        public void add(@Nonnull final HttpServletResponse response) {
            response.addCookie(build());
        }
    }

    @Nonnull
    private static String contextPath(@Nonnull final HttpServletRequest request) {
        final String contextPath = request.getContextPath();
        // An application at the root has an empty context path; "/" is used then so the cookie
        // covers the whole site.
        return contextPath == null || contextPath.isEmpty() ? "/" : contextPath;
    }

    /**
     * @return a builder of a cookie with the name and value
     */
    @Nonnull
    public static CookieBuilder newCookie(@Nonnull final String name, @Nonnull final String value) {
        return new CookieBuilder(name, value);
    }

    /**
     * Sets a cookie for the context path of the request.
     *
     * @param maxAgeSeconds the lifetime in seconds; negative for a session cookie
     */
    public static void addCookie(@Nonnull final String name, @Nonnull final String value, final int maxAgeSeconds,
            @Nonnull final HttpServletRequest request, @Nonnull final HttpServletResponse response) {
        // Cookies set here are always HttpOnly, so scripts in the page can't read them.
        newCookie(name, value).maxAge(maxAgeSeconds).httpOnly(true).request(request).add(response);
    }

    /**
     * @return the value of the cookie of the request, null if there is none
     */
    @CheckForNull
    public static String getCookieValueOrNull(@Nonnull final String name, @Nullable final HttpServletRequest request) {
        // A null request and a request without cookies (getCookies returns null then) both give
        // null.
        final Cookie[] cookies = request == null ? null : request.getCookies();
        if (cookies != null) {
            for (final Cookie cookie : cookies) {
                // The first cookie with the name wins; others with the same name but another path
                // are not looked at.
                if (name.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Removes the cookie from the browser: sets it empty and expired, for the root path and the context
     * path of the request.
     */
    public static void removeCookie(@Nonnull final String name, @Nonnull final HttpServletRequest request,
            @Nonnull final HttpServletResponse response) {
        // A browser drops a cookie only when name and path match, and the cookie may have been set
        // for "/" or for the context path, so both are expired.
        newCookie(name, "").maxAge(0).httpOnly(true).request(request).path("/").add(response);
        final String contextPath = contextPath(request);
        // At the root both paths are "/", so one removal is enough.
        if (!"/".equals(contextPath)) {
            newCookie(name, "").maxAge(0).httpOnly(true).request(request).path(contextPath).add(response);
        }
    }
}
