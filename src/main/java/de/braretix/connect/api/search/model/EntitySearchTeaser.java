/*
 * Search teaser for an entity identified by a GlobalId. It adds an icon name to the field-map data
 * of GenericSearchTeaser, and the caller supplies the app id.
 */
package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntitySearchTeaser extends GenericSearchTeaser {

    private static final long serialVersionUID = 1L;
    
    /**
     * Kept as the given string; getIcon's Nonnull promise rests only on the non-null parameter
     * default.
     */
    private final String _icon;
    
    public EntitySearchTeaser(
        final GlobalId id,
        final String type,
        final String name,
        final @Nullable String imageUrl,
        final @Nullable String imageUrlPattern,
        final @Nullable Date modifyDate,
        final ImmutableMap<String, ImmutableList<String>> fields,
        final String icon,
        final AppId appId) {
        // A GlobalId is passed where GenericSearchTeaser expects an ItemId, which compiles only
        // because GlobalId is an ItemId subtype.
        super(id, type, name, imageUrl, imageUrlPattern, modifyDate, fields, appId);
        _icon = icon;
    }
    
    @Nonnull
    public String getIcon() {
        return _icon;
    }
    
}
