package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.SearchableId;

import javax.annotation.Nonnull;

/**
 * A request to Solr failed, either as a whole or for single documents (then the errors per item are kept).
 */
public class SolrRequestException extends Exception {

  private static final long serialVersionUID = 1L;

  private final ImmutableSetMultimap<SearchableId, Exception> _errors;

  public SolrRequestException(@Nonnull final Throwable cause) {
    super(cause);
    // A failure of the whole request keeps no per-item errors.
    _errors = ImmutableSetMultimap.of();
  }

  public SolrRequestException(@Nonnull final ImmutableSetMultimap<SearchableId, Exception> errors) {
    // The message lists each failed item once. The cause is the first error, or null when the map
    // is empty.
    super("indexing failed for " + errors.keySet().size() + " items: " + errors.keySet(),
        errors.isEmpty() ? null : errors.values().iterator().next());
    _errors = errors;
  }

  /**
   * The errors per item when single documents failed; empty when the request failed as a whole.
   */
  @Nonnull
  public ImmutableSetMultimap<SearchableId, Exception> getErrors() {
    return _errors;
  }
}
