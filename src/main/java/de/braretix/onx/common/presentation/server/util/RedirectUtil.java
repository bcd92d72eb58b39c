/*
 * Sends 307 redirects with no-cache headers to paths under the servlet context: either a given
 * path, or the HTML resource page with an optional URL-encoded token as its fragment.
 */
package de.braretix.onx.common.presentation.server.util;

import com.ellebex.toro.server.CachingUtil;
import com.google.common.base.Charsets;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class RedirectUtil {

    @CheckForNull
    public static <T> T redirectToToken(@Nonnull final HttpServletRequest request,
            @Nonnull final HttpServletResponse response,
            @Nullable final String token) {

        try {
            // Example: token "a b" with context path "/app" gives Location
            // "/app/resource/html#a+b"; a blank or null token leaves no fragment.
            final String path = "/resource/html" +
                    (StringUtils.isNotBlank(token) ? "#" + URLEncoder.encode(token, Charsets.UTF_8.name()) : "");

            return redirectToPath(request, response, path);
        } catch (final UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not expected to be reached.
            throw new IllegalStateException(e);
        }

    }

    @CheckForNull
    public static <T> T redirectToPath(@Nonnull final HttpServletRequest request,
            @Nonnull final HttpServletResponse response,
            @Nonnull final String path) {
        String redirectPath = request.getContextPath() + path;
        CachingUtil.setNoCache(request, response);
        response.setStatus(HttpServletResponse.SC_TEMPORARY_REDIRECT);
        response.setHeader("Location", redirectPath);
        // Returns null typed as T, so callers can return this call's result whatever their own
        // return type is.
        return null;
    }
}
