package de.braretix.onx.linkinfo.shared.model;

import javax.annotation.Nonnull;

/**
 * The kinds of links: to a page of the platform, to a page elsewhere, or to a mail address.
 */
public enum LinkType {
    INTERNAL,
    EXTERNAL,
    MAILTO;

    private static final String MAILTO_PREFIX = "mailto:";

    /**
     * A link is a mailto link when it starts with "mailto:", internal when it is a history token
     * ("#...") or a path without scheme and host, and external otherwise.
     */
    @Nonnull
    public static LinkType getLinkType(@Nonnull final String url) {
        final String trimmed = url.trim();
        final String lower = trimmed.toLowerCase();
        if (lower.startsWith(MAILTO_PREFIX)) {
            return MAILTO;
        }
        if (trimmed.startsWith("#")) {
            return INTERNAL;
        }
        if (lower.contains("://") || lower.startsWith("//") || lower.startsWith("www.")) {
            return EXTERNAL;
        }
        return INTERNAL;
    }
}
