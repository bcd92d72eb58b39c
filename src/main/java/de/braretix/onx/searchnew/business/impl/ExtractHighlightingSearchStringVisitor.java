/*
 * Picks the text to highlight in facet values by visiting the facet parameters of a search. Only a
 * facet contains search yields text; every other kind of facet parameters yields absent. The
 * single enum constant serves as a stateless, shared visitor.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Optional;

import de.braretix.onx.searchnew.shared.model.CustomSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SearchFacetContainsParameters;
import de.braretix.onx.searchnew.shared.model.SearchFacetParameters;

/**
 * The text to highlight in facet values: the text of a facet contains search, absent otherwise.
 */
public enum ExtractHighlightingSearchStringVisitor implements SearchFacetParameters.Visitor<Optional<String>> {

  INSTANCE;

  @Override
  public Optional<String> visitSearchFacetContains(final SearchFacetContainsParameters searchFacetContainsParameters) {
    // A null contains string gives absent rather than failing, so the caller simply highlights
    // nothing.
    return Optional.fromNullable(searchFacetContainsParameters.getFacetContainsString());
  }

  @Override
  public Optional<String> visitDefaultFacets() {
    return Optional.absent();
  }

  @Override
  public Optional<String> visitNoFacets() {
    return Optional.absent();
  }

  @Override
  public Optional<String> visitCustomFacets(final CustomSearchFacetParameters customSearchFacetParameters) {
    return Optional.absent();
  }
}
