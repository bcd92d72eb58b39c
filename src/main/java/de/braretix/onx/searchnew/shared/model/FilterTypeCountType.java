package de.braretix.onx.searchnew.shared.model;

/**
 * How a filter type count was taken: all documents, or for entity types with a duration only the past or
 * only the upcoming ones.
 */
public enum FilterTypeCountType {
  /**
   * STANDARD is the only count taken for types without a duration.
   */
  STANDARD,
  PAST,
  FUTURE
}
