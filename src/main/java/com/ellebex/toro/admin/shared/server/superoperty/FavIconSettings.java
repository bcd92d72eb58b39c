package com.ellebex.toro.admin.shared.server.superoperty;

import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Settings of the favicon.
 */
public interface FavIconSettings {

    /**
     * URL of the favicon.
     */
    @CheckForNull
    String getFavIconUrl();

    /**
     * MIME type of the favicon, from the file extension of its URL (".ico" gives
     * "image/x-icon", ".png" "image/png", ".gif" "image/gif", ".svg" "image/svg+xml", ".jpg"/".jpeg"
     * "image/jpeg"; anything else "image/x-icon").
     */
    @Nonnull
    default String getFavIconImageType() {
        final String url = getFavIconUrl();
        // Lowercasing with Locale.ROOT makes ".PNG" match as well and avoids locale-specific case
        // rules. A null URL becomes "" and falls through to image/x-icon.
        String path = url == null ? "" : url.toLowerCase(Locale.ROOT);
        // The query string is cut off first, so "/icon.png?v=2" still gives image/png.
        final int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".gif")) {
            return "image/gif";
        }
        if (path.endsWith(".svg")) {
            return "image/svg+xml";
        }
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "image/x-icon";
    }
}
