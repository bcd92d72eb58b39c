/*
 * Result of a suggest query as sent to the frontend: the query, the paging offset and count, the
 * total number of hits and the list of SuggestTeaser entries. All of these are fixed at
 * construction.
 */
package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Suggest result as sent to the frontend.
 * 
 * 
 */
public class SuggestResult {

    private final String _searchQuery;
    private final int _offset;
    private final int _count;
    private final int _numberOfResults;
    private final ImmutableList<SuggestTeaser> _teasers;

    /**
     * Unlike SearchResult, searchQuery must be non-null here. No consistency check is made, so
     * count need not equal teasers.size() and negative numbers pass through unchanged.
     */
    public SuggestResult(final @Nonnull String searchQuery, final int offset, final int count,
        final int numberOfResults, final @Nonnull ImmutableList<SuggestTeaser> teasers) {
        _searchQuery = searchQuery;
        _offset = offset;
        _count = count;
        _numberOfResults = numberOfResults;
        _teasers = teasers;
    }

    /**
     * @return search query
     */
    @Nonnull
    public String getSearchQuery() {
        return _searchQuery;
    }

    /**
     * Returned exactly as passed in; it is not checked against numberOfResults.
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
    public ImmutableList<SuggestTeaser> getTeasers() {
        return _teasers;
    }

}
