package de.braretix.onx.searchnew.shared.model;

import javax.annotation.CheckForNull;

/**
 * Visitor for code that only deals with hits of the built-in search; entries of external providers give
 * null.
 */
public abstract class JucoOnlySearchResultVisitor<T> implements FederatedSearchResultEntryVisitor<T> {

  @Override
  @CheckForNull
  public T visitOpenSearchResultEntry(final OpenSearchResultEntry entry) {
    // Subclasses implement only the badge method; external provider hits always give null here.
    return null;
  }
}
