package de.braretix.onx.searchnew.shared.model;

/**
 * The facet parameters without arguments: the default facets of the selected filter type, or no facets.
 */
public enum StaticSearchFacetParameters implements SearchFacetParameters {

  DEFAULT_FACETS {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitDefaultFacets();
    }
  },

  /**
   * Unlike DEFAULT_FACETS, this does not depend on the selected filter type.
   */
  NO_FACETS {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitNoFacets();
    }
  }
}
