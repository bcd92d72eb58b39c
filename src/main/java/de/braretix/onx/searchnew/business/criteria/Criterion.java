package de.braretix.onx.searchnew.business.criteria;

import javax.annotation.Nonnull;

/**
 * A part of a Solr query.
 */
public interface Criterion {

  /**
   * This criterion in Solr (Lucene) query syntax.
   */
  @Nonnull
  String toSolrQuery();
}
