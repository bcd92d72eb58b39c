/*
 * Keeps stylesheet link elements in the document head in step with the URIs the server reports for
 * a set of web resources. refreshStyles asks the theme controller for the current URI of each
 * resource; when that async call succeeds, each resource's link, found by the id
 * "<groupName>-css", is created or has its href replaced, and only then is the optional callback
 * told. loadThemeWhenNeeded skips the server call entirely when the theme's link already exists.
 */
package de.braretix.onx.design.client.util;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.DOM;

import de.braretix.onx.container.presentation.client.ui.design.ThemeClientFactory;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.design.shared.model.ThemeWebResource;
import de.braretix.onx.design.shared.model.WebResource;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WebResourceReloader {

    public interface ResourceReloadedCallback {

        void onResourcesReloaded();
    }

    private static final String HREF = "href";

    private final ThemeClientFactory _clientFactory;

    public WebResourceReloader(final ThemeClientFactory clientFactory) {
        _clientFactory = clientFactory;
    }

    public void refreshStyles(final Set<WebResource> resources, @Nullable final ResourceReloadedCallback callback) {
        // The callback is invoked only from handleSuccess, so it never runs when the URI lookup
        // fails.
        ErrorHandlingAsyncCallback<ImmutableMap<WebResource, String>> loadStyleCallback = new ErrorHandlingAsyncCallback<ImmutableMap<WebResource, String>>() {
            @Override
            public void handleSuccess(final ImmutableMap<WebResource, String> result) {
                for (final Map.Entry<WebResource, String> entry : result.entrySet()) {
                    reloadStyleIfChanged(entry.getKey(), entry.getValue());
                }
                // Runs after every returned resource has been applied, so the caller sees all new
                // styles at once.
                if (callback != null) {
                    callback.onResourcesReloaded();
                }
            }
        };
        _clientFactory.getController().getCurrentResourceUris(resources, loadStyleCallback);
    }

    public void loadThemeWhenNeeded(final ThemeId themeId, @Nullable final ResourceReloadedCallback callback) {
        ThemeWebResource themeResource = ThemeWebResource.of(themeId);
        Element styleElement = getStyleElementForResource(themeResource);
        // Only the presence of the link is checked, not whether its URI is current; in that case
        // the callback runs at once, before this method returns.
        if (styleElement != null) {
            if (callback != null) {
                callback.onResourcesReloaded();
            }
        } else {
            refreshStyles(ImmutableSet.<WebResource> of(themeResource), callback);
        }
    }

    @CheckForNull
    private static Element getStyleElementForResource(final WebResource resource) {
        return DOM.getElementById(getIdForWebresource(resource));
    }

    private static String getIdForWebresource(final WebResource resource) {
        // Resources that share a group name map to the same element id and therefore to one link
        // element.
        return resource.getGroupName() + "-css";
    }

    private void reloadStyleIfChanged(final WebResource resource, final String freshUri) {
        Element style = getStyleElementForResource(resource);
        if (style == null) {
            // A new link is given the fresh URI right away, so the comparison below finds it equal
            // and does not set it again.
            style = Document.get().createElement("link");
            style.setAttribute("rel", "stylesheet");
            style.setId(getIdForWebresource(resource));
            style.setAttribute(HREF, freshUri);
            Document.get().getHead().appendChild(style);
        }
        String currentUri = style.getAttribute(HREF);
        if (!freshUri.equals(currentUri)) {
            // Replacing href makes the browser fetch the new stylesheet; leaving it unchanged when
            // equal avoids a needless reload.
            style.setAttribute(HREF, freshUri);
        }
    }
}
