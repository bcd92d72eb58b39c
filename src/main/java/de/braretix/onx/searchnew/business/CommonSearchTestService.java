package de.braretix.onx.searchnew.business;

import javax.annotation.Nonnull;

/**
 * The built-in search with the operations tests need to set it up.
 */
public interface CommonSearchTestService extends CommonSearchService {

  /**
   * Deletes every document of the index.
   */
  void clearAllData();

  /**
   * Sets how many parent entities the parent suggestion counts at most.
   */
  void setSuggestFacetCount(int suggestFacetCount);

  /**
   * Sets the filter configuration the search works with, so a test can use its own.
   */
  void setFilterConfiguration(@Nonnull FilterConfiguration filterConfiguration);
}
