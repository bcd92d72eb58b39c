package de.braretix.onx.searchnew.shared.model;

import javax.annotation.Nonnull;

/**
 * Visitor over the kinds of search hits.
 */
public interface FederatedSearchResultEntryVisitor<T> {

  /**
   * Badges of the built-in search arrive here whatever their id and type parameters.
   */
  T visitSearchResultBadgeModel(@Nonnull SearchResultBadgeModel<?, ?> badge);

  T visitOpenSearchResultEntry(@Nonnull OpenSearchResultEntry entry);
}
