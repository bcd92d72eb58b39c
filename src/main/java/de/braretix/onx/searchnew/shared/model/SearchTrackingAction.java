package de.braretix.onx.searchnew.shared.model;

/**
 * The user actions tracked for learning to rank: a search itself and the opening of one of its results.
 */
public enum SearchTrackingAction {

  USER_PERFORM_SEARCH,

  USER_OPEN_RESULT
}
