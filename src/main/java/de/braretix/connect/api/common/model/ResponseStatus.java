package de.braretix.connect.api.common.model;

/**
 * Plain outcome of an API operation that has no other result.
 */
public enum ResponseStatus {
  /**
   * Clients see these names, so renaming one changes the API response.
   */
  SUCCESS,
  ERROR
}
