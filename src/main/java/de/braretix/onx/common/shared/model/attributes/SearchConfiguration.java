package de.braretix.onx.common.shared.model.attributes;

import java.io.Serializable;

/**
 * How the search treats a dynamic attribute.
 */
public class SearchConfiguration implements Serializable {

    /**
     * Not searched, not shown in results, no facet.
     */
    public static final SearchConfiguration NOT_SEARCHABLE = new SearchConfiguration(false, false, false);

    private static final long serialVersionUID = 1L;

    /**
     * The three flags are independent; the constructor does not require searchable for the other
     * two.
     */
    private boolean _searchable;

    private boolean _alwaysShowInResult;

    private boolean _facettingEnabled;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected SearchConfiguration() {
        // For serialization
    }

    /**
     * @param searchable true if the search finds entities by the attribute
     * @param alwaysShowInResult true if the search results always show the attribute
     * @param facettingEnabled true if the search offers a facet (filter) of the attribute
     */
    public SearchConfiguration(final boolean searchable, final boolean alwaysShowInResult, final boolean facettingEnabled) {
        _searchable = searchable;
        _alwaysShowInResult = alwaysShowInResult;
        _facettingEnabled = facettingEnabled;
    }

    /**
     * Read by DynamicAttributeConfig.IS_SEARCHABLE; each of the other two flags has its own
     * predicate there.
     */
    public boolean isSearchable() {
        return _searchable;
    }

    public boolean isAlwaysShowInResult() {
        return _alwaysShowInResult;
    }

    public boolean isFacettingEnabled() {
        return _facettingEnabled;
    }
}
