package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One page of search hits with the total number of hits, the counts per filter type and facet, and the
 * provider that found them.
 *
 * @param <T> type of the hits
 */
public class SearchResult<T> implements Serializable {

  private static final long serialVersionUID = 1L;

  private int _numberOfResults;

  private ImmutableList<T> _results;

  private ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> _filterCount;

  private ImmutableMap<SearchFacet, SearchFacetCounts> _facetCounts;

  private SearchProvider _searchProvider;

  /**
   * Set by providers that know no total; the built-in search pages through its total count.
   */
  private boolean _hasMoreResults;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  SearchResult() {
    super();
  }

  public SearchResult(final int numberOfResults, @Nonnull final List<? extends T> results) {
    this(numberOfResults, results, SearchProvider.JUCO_PROVIDER);
  }

  public SearchResult(final int numberOfResults, @Nonnull final List<? extends T> results,
      @Nonnull final SearchProvider searchProvider) {
    this(numberOfResults, results, ImmutableMap.<FilterType, ImmutableMultiset<FilterTypeCountType>>of(),
        ImmutableMap.<SearchFacet, SearchFacetCounts>of(), searchProvider);
  }

  public SearchResult(final int numberOfResults, @Nonnull final List<? extends T> results,
      @Nonnull final Map<FilterType, ImmutableMultiset<FilterTypeCountType>> filterCount,
      @Nonnull final Map<SearchFacet, SearchFacetCounts> facetCounts) {
    this(numberOfResults, results, filterCount, facetCounts, SearchProvider.JUCO_PROVIDER);
  }

  private SearchResult(final int numberOfResults, @Nonnull final List<? extends T> results,
      @Nonnull final Map<FilterType, ImmutableMultiset<FilterTypeCountType>> filterCount,
      @Nonnull final Map<SearchFacet, SearchFacetCounts> facetCounts, @Nonnull final SearchProvider searchProvider) {
    _numberOfResults = numberOfResults;
    _results = ImmutableList.copyOf(results);
    _filterCount = ImmutableMap.copyOf(filterCount);
    _facetCounts = ImmutableMap.copyOf(facetCounts);
    _searchProvider = searchProvider;
  }

  /**
   * A result without hits of the built-in search.
   */
  @Nonnull
  public static <T> SearchResult<T> empty() {
    return new SearchResult<T>(0, ImmutableList.<T>of());
  }

  /**
   * Total number of hits, not only the ones of this page.
   */
  public int getNumberOfResults() {
    return _numberOfResults;
  }

  @Nonnull
  public ImmutableList<T> getResults() {
    return _results;
  }

  /**
   * Number of hits per filter type, taken with the count types of {@link FilterTypeCountType}.
   */
  @Nonnull
  public ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> getFilterCount() {
    return _filterCount;
  }

  @Nonnull
  public ImmutableMap<SearchFacet, SearchFacetCounts> getFacetCounts() {
    return _facetCounts;
  }

  /**
   * Counts of the given facet; null if the facet was not requested.
   */
  @CheckForNull
  public SearchFacetCounts getFacetCount(@Nullable final SearchFacet facet) {
    return facet != null ? _facetCounts.get(facet) : null;
  }

  @Nonnull
  public SearchProvider getSearchProvider() {
    return _searchProvider;
  }

  @Nonnull
  public SearchProviderId getSearchProviderId() {
    return _searchProvider.getId();
  }

  public boolean hasMoreResults() {
    return _hasMoreResults;
  }

  public void setHasMoreResults(final boolean hasMoreResults) {
    _hasMoreResults = hasMoreResults;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("numberOfResults", _numberOfResults).add("results", _results.size())
        .add("searchProvider", _searchProvider).toString();
  }
}
