package de.braretix.onx.common.shared.server.util;

import com.google.common.html.HtmlEscapers;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Escapes text for HTML.
 */
public final class HTMLEscaper {

    private HTMLEscaper() {
        // utility class
    }

    /**
     * @return the text with the HTML special characters ({@code < > & " '}) escaped, null for null
     */
    @CheckForNull
    public static String escape(@Nullable final String text) {
        // Null is passed through here because the Guava escaper does not accept null.
        return text == null ? null : HtmlEscapers.htmlEscaper().escape(text);
    }
}
