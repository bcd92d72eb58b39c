/*
 * Search teaser that adds a map from field name to a list of string values on top of the common
 * SearchTeaser data. The drive document, entity, person and workstream message teasers all extend
 * it and pass their field maps up here.
 */
package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Generic search result representation.
 * 
 */
@ParametersAreNonnullByDefault
public class GenericSearchTeaser extends SearchTeaser {

    private static final long serialVersionUID = 1L;
    
    /**
     * The map is kept as given. Because it is a Guava ImmutableMap of ImmutableLists, it cannot be
     * changed through the reference getFields returns.
     */
    private final ImmutableMap<String, ImmutableList<String>> _fields;
    
    public GenericSearchTeaser(
        final ItemId id,
        final String type,
        final String name,
        final @Nullable String imageUrl,
        final @Nullable String imageUrlPattern,
        final @Nullable Date modifyDate,
        final ImmutableMap<String, ImmutableList<String>> fields,
        final AppId appId) {
        // modifyDate goes to SearchTeaser, which runs it through Dates.clone before storing it.
        super(id, type, name, imageUrl, imageUrlPattern, modifyDate, appId);
        _fields = fields;
    }

    @Nonnull
    public ImmutableMap<String, ImmutableList<String>> getFields() {
        return _fields;
    }

}
