package de.braretix.onx.searchnew.shared.model;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * One hit of any search provider: a badge of the built-in search or an entry of an external OpenSearch
 * provider.
 */
public interface FederatedSearchResultEntry extends Serializable {

  <T> T invite(@Nonnull FederatedSearchResultEntryVisitor<T> visitor);
}
