package de.braretix.onx.searchnew.shared.model;

/**
 * Kinds of search providers with their capabilities: only the built-in search sorts and filters.
 */
public enum SearchProviderType implements SearchProviderCapabilities {

  /**
   * Only JUCO supports sorting and filtering. The external providers report false.
   */
  JUCO(true),

  OPEN_SEARCH(false),

  CONFLUENCE(false);

  private final boolean _supportSortAndFilters;

  SearchProviderType(final boolean supportSortAndFilters) {
    _supportSortAndFilters = supportSortAndFilters;
  }

  @Override
  public boolean doesSupportSortAndFilters() {
    return _supportSortAndFilters;
  }
}
