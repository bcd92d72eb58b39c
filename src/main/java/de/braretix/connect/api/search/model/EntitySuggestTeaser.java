/*
 * Suggest teaser for an entity, adding an optional start time and an icon name to the
 * highlighted-name data. Unlike the drive suggest teasers, it passes the image values and the app
 * id through from the caller.
 */
package de.braretix.connect.api.search.model;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntitySuggestTeaser extends SuggestTeaser {

    private static final long serialVersionUID = 1L;

    private final Date _startAt;
    private final String _icon;

    public EntitySuggestTeaser(final EntityId id, final String entityType, final String name,
        final String htmlHighlightedName, final @Nullable String imageUrl,
        final @Nullable String imageUrlPattern, final @Nullable Date startAt, final String icon,
        final AppId appId) {
        // The argument order differs from this constructor's: SuggestTeaser takes appId before the
        // two image values.
        super(id, entityType, name, htmlHighlightedName, appId, imageUrl, imageUrlPattern);
        // startAt may be null; it passes through Dates.clone here and again in getStartAt, which
        // is therefore marked CheckForNull.
        _startAt = Dates.clone(startAt);
        _icon = icon;
    }

    @CheckForNull
    public Date getStartAt() {
        return Dates.clone(_startAt);
    }

    @Nonnull
    public String getIcon() {
        return _icon;
    }
    
}
