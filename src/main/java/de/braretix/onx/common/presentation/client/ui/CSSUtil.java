package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.LinkElement;

import javax.annotation.Nonnull;

/**
 * Loads style sheets into the host page at run time.
 */
public final class CSSUtil {

    private CSSUtil() {
    }

    /**
     * Appends a stylesheet link for the URL to the head of the page.
     */
    public static void loadCss(@Nonnull final String url) {
        final LinkElement link = Document.get().createLinkElement();
        link.setRel("stylesheet");
        link.setType("text/css");
        link.setHref(url);
        // Each call appends a new link, so loading the same URL twice adds a second copy to the
        // head.
        Document.get().getHead().appendChild(link);
    }
}
