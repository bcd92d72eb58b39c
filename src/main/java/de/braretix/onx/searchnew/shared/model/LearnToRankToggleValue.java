package de.braretix.onx.searchnew.shared.model;

/**
 * Learning to rank: off, only collecting features and feedback, or also re-ranking the results.
 */
public enum LearnToRankToggleValue {

  DISABLED,

  /**
   * Collects features and feedback but keeps the original ranking of the results.
   */
  TRACKING_ONLY,

  ENABLED
}
