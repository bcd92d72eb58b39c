package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;

import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.model.SearchIndexType;

import javax.annotation.Nonnull;

/**
 * Loads the data of items into Solr documents.
 */
public interface SearchDataService {

  /**
   * The documents of the items with the fields of the requested index types; items that no longer exist or
   * are not indexed are left out.
   */
  @Nonnull
  ImmutableMap<SearchableId, JucoSolrInputDocument> load(@Nonnull Multimap<? extends SearchableId, SearchIndexType> ids,
      @Nonnull PersonIndependentAuthorizationContext authCtx);
}
