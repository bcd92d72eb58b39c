/*
 * Immutable value linking one user action on a search hit to a tracked search by its tracking id,
 * with the time of the action. All four fields are set once in the constructor, and toString lists
 * them all for logging.
 */
package de.braretix.onx.searchnew.business.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.searchnew.shared.model.SearchTrackingAction;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * Feedback on a tracked search for learning to rank: which hit the user acted on, and how.
 */
public final class SearchLtrFeedbackTrackingInfo {

  private final DateTime _timestamp;

  private final String _searchTrackingId;

  /**
   * Id of the hit acted on, the same kind of id as SearchLtrSearchResult.getId of the tracked
   * hits.
   */
  private final String _searchResultId;

  private final SearchTrackingAction _action;

  /**
   * The Nonnull annotations state the contract, but nothing here checks them, so a null would be
   * stored as given.
   */
  public SearchLtrFeedbackTrackingInfo(@Nonnull final DateTime timestamp, @Nonnull final String searchTrackingId,
      @Nonnull final String searchResultId, @Nonnull final SearchTrackingAction action) {
    _timestamp = timestamp;
    _searchTrackingId = searchTrackingId;
    _searchResultId = searchResultId;
    _action = action;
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
  public String getSearchResultId() {
    return _searchResultId;
  }

  @Nonnull
  public SearchTrackingAction getAction() {
    return _action;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("timestamp", _timestamp).add("searchTrackingId", _searchTrackingId)
        .add("searchResultId", _searchResultId).add("action", _action).toString();
  }
}
