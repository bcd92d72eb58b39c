/*
 * Exposes the bundled jquery.highlight.js script as a GWT text resource, so its source text can be
 * injected into the page at runtime.
 */
package de.braretix.onx.common.presentation.client.ui.browsersearch;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.TextResource;

import javax.annotation.Nonnull;

public interface BrowserSearchBundle extends ClientBundle {
    @Source("jquery.highlight.js")
    @Nonnull TextResource jQueryHighlight();
}
