package com.ellebex.toro.server;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sets the caching headers of responses.
 */
public final class CachingUtil {

    private CachingUtil() {
        // utility class
    }

    /**
     * Forbids browsers and proxies to cache the response (HTTP/1.1 and HTTP/1.0 headers).
     */
    public static void setNoCache(@Nonnull final HttpServletRequest request, @Nonnull final HttpServletResponse response) {
        response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate, max-age=0");
        response.setHeader("Pragma", "no-cache");
        // Expires 0 is the epoch, a date in the past, so HTTP/1.0 caches treat the response as
        // already stale.
        response.setDateHeader("Expires", 0L);
    }
}
