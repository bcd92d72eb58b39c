/*
 * Base teaser for suggestions. Everything except the highlighted name goes to BasicTeaser, and
 * each subclass either fixes or passes through the type, the app id and the image values.
 */
package de.braretix.connect.api.search.model;

import de.braretix.connect.api.common.model.BasicTeaser;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SuggestTeaser extends BasicTeaser<ItemId> {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the HTML-highlighted name exactly as supplied; it is neither escaped nor checked
     * against name here.
     */
    private final String _htmlHighlightedName;

    /**
     * The parameter order puts appId before the image values, the reverse of the BasicTeaser call
     * below.
     */
    public SuggestTeaser(
        final ItemId id,
        final String type,
        final String name,
        final String htmlHighlightedName,
        final AppId appId,
        final @Nullable String imageUrl,
        final @Nullable String imageUrlPattern) {
        super(id, type, name, imageUrl, imageUrlPattern, appId);
        _htmlHighlightedName = htmlHighlightedName;
    }

    @Nonnull
    public String getHtmlHighlightedName() {
        return _htmlHighlightedName;
    }

}
