package de.braretix.onx.profile.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * How the search uses a profile attribute.
 */
public enum ProfileAttributeSearchType {
    /** not searchable */
    OFF,
    /** found by the full text search */
    SEARCH,
    /** found by the full text search and offered as a search facet */
    FACET;

    /**
     * @return true if the attribute is found by the search (also true for facets)
     */
    public static boolean isSearchable(@Nonnull final ProfileAttributeConfiguration configuration) {
        // A null type is neither SEARCH nor FACET, so it counts as not searchable, like OFF.
        final ProfileAttributeSearchType type = configuration.getSearchable();
        return type == SEARCH || type == FACET;
    }

    /**
     * @return true if the attribute is offered as a search facet
     */
    public static boolean isFacetable(@Nonnull final ProfileAttributeConfiguration configuration) {
        // Only FACET counts; null and SEARCH give false.
        return configuration.getSearchable() == FACET;
    }

    /**
     * @return the type, with OFF mapped to null (the form of "not configured" in the API)
     */
    @CheckForNull
    public static ProfileAttributeSearchType offToNull(@Nullable final ProfileAttributeSearchType type) {
        // Null stays null; SEARCH and FACET pass unchanged.
        return type == OFF ? null : type;
    }
}
