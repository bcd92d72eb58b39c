package de.braretix.onx.searchnew.shared.model;

/**
 * Facet counts visitor whose visit methods fall back to {@link #visitDefault()} unless overridden.
 */
public abstract class DefaultSearchFacetCountsVisitor<T> implements SearchFacetCounts.SearchFacetCountsVisitor<T> {

  /**
   * Result for every counts type whose visit method is not overridden. It gets no argument, so it
   * cannot look at the counts.
   */
  public abstract T visitDefault();

  @Override
  public T visit(final SimpleSearchFacetCounts simpleSearchFacetCounts) {
    return visitDefault();
  }

  @Override
  public T visit(final PersonModelSearchFacetCounts personModelSearchFacetCounts) {
    return visitDefault();
  }
}
