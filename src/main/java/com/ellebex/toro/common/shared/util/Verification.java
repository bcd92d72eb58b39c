package com.ellebex.toro.common.shared.util;

import javax.annotation.Nullable;

/**
 * Checks of user input (GWT translatable).
 */
public final class Verification {

    /**
     * A mail address: local part, '@', domain with at least one dot and a top level domain of two or
     * more letters.
     */
    private static final String EMAIL_PATTERN =
        "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$";

    /**
     * An http(s) URL with a host.
     */
    private static final String HTTP_URL_PATTERN = "^[hH][tT][tT][pP][sS]?://[^\\s/?#]+\\.[^\\s/?#]+([/?#]\\S*)?$";

    private Verification() {
        // utility class
    }

    /**
     * @return true if the text is a mail address
     */
    public static boolean verifyEmail(@Nullable final String email) {
        // The 254-character cap is tested first, so overlong input is rejected without running the
        // pattern; matches() must cover the whole string.
        return email != null && email.length() <= 254 && email.matches(EMAIL_PATTERN);
    }

    /**
     * @return true if the text is an http or https URL
     */
    public static boolean verifyHttpURL(@Nullable final String url) {
        return url != null && url.matches(HTTP_URL_PATTERN);
    }
}
