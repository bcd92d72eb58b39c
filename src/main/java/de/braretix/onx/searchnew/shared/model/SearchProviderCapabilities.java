package de.braretix.onx.searchnew.shared.model;

import java.io.Serializable;

/**
 * What a search provider supports beyond plain text search.
 */
public interface SearchProviderCapabilities extends Serializable {

  /**
   * True if the provider can sort its results and apply filter types and sub filters.
   */
  boolean doesSupportSortAndFilters();
}
