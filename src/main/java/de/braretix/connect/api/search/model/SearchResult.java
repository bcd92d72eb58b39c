package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Search result as sent to the frontend.
 * 
 */
public class SearchResult {

    private final String _searchQuery;
    private final int _offset;
    private final int _count;
    private final int _numberOfResults;
    private final ImmutableList<SearchTeaser> _teasers;

    /**
     * The constructor does no checks, so offset, count and total are kept as given even when they
     * disagree.
     */
    public SearchResult(final @Nullable String searchQuery, final int offset, final int count,
        final int numberOfResults, final @Nonnull ImmutableList<SearchTeaser> teasers) {
        // Null stands for an empty query, as the getter's comment says.
        _searchQuery = searchQuery;
        _offset = offset;
        _count = count;
        _numberOfResults = numberOfResults;
        // Must be non-null; the list is stored without copying.
        _teasers = teasers;
    }

    /**
     * @return search query or {@code null}, if search query was empty
     */
    @CheckForNull
    public String getSearchQuery() {
        return _searchQuery;
    }

    /**
     * @return starting offset of order result
     */
    public int getOffset() {
        return _offset;
    }

    /**
     * @return length of search result
     */
    public int getCount() {
        return _count;
    }

    /**
     * @return number of total results
     */
    public int getNumberOfResults() {
        return _numberOfResults;
    }


    /**
     * @return search teasers
     */
    @Nonnull
    public ImmutableList<SearchTeaser> getTeasers() {
        return _teasers;
    }

}
