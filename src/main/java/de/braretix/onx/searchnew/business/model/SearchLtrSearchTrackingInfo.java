/*
 * Immutable record of one tracked search page: the parameters, paging values, the user's roles,
 * and the hits with their learning to rank features. The constructor copies the results into an
 * ImmutableList, so later changes to the caller's list do not show here. Roles are already
 * immutable and are stored as given.
 */
package de.braretix.onx.searchnew.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import java.util.List;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * A tracked search for learning to rank: when and with which parameters a user searched, the user's roles
 * and the hits of the page with their features.
 */
public final class SearchLtrSearchTrackingInfo {

  private final DateTime _timestamp;

  private final String _searchTrackingId;

  private final SearchParameters _searchParameters;

  /**
   * Stored as given, with no range check and no comparison with results.size().
   */
  private final int _numberOfResults;

  private final int _offset;

  private final ImmutableSet<PersonRole> _roles;

  private final ImmutableList<SearchLtrSearchResult> _results;

  public SearchLtrSearchTrackingInfo(@Nonnull final DateTime timestamp, @Nonnull final String searchTrackingId,
      @Nonnull final SearchParameters searchParameters, final int numberOfResults, final int offset,
      @Nonnull final ImmutableSet<PersonRole> roles, @Nonnull final List<SearchLtrSearchResult> results) {
    _timestamp = timestamp;
    _searchTrackingId = searchTrackingId;
    _searchParameters = searchParameters;
    _numberOfResults = numberOfResults;
    _offset = offset;
    _roles = roles;
    // Guava's copyOf rejects null elements, so a results list containing null fails here with a
    // NullPointerException.
    _results = ImmutableList.copyOf(results);
  }

  @Nonnull
  public DateTime getTimestamp() {
    return _timestamp;
  }

  @Nonnull
  public String getSearchTrackingId() {
    return _searchTrackingId;
  }

  @Nonnull
  public SearchParameters getSearchParameters() {
    return _searchParameters;
  }

  public int getNumberOfResults() {
    return _numberOfResults;
  }

  public int getOffset() {
    return _offset;
  }

  @Nonnull
  public ImmutableSet<PersonRole> getRoles() {
    return _roles;
  }

  @Nonnull
  public ImmutableList<SearchLtrSearchResult> getResults() {
    return _results;
  }

  @Override
  public String toString() {
    // Roles are left out, and the results appear only as their count, so feature maps never reach
    // the log line.
    return MoreObjects.toStringHelper(this).add("timestamp", _timestamp).add("searchTrackingId", _searchTrackingId)
        .add("searchParameters", _searchParameters).add("numberOfResults", _numberOfResults).add("offset", _offset)
        .add("results", _results.size()).toString();
  }
}
