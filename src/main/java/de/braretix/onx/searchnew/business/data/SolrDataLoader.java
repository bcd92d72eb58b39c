package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import javax.annotation.Nonnull;

/**
 * Fills some fields of the Solr documents of items. Loading runs in two steps: first every loader names the
 * ids whose data it will read, then the data of all loaders is loaded in bulk and each loader sets its
 * fields from it.
 */
interface SolrDataLoader {

  /**
   * Registers the ids whose preloaded data {@link #set} will read for the given items.
   */
  void collectIds(@Nonnull SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, @Nonnull ItemsAndRootParents ids);

  /**
   * Sets the fields of the document of the item from the preloaded data.
   *
   * @param rootParent the entity, profile or start page the item lies in; the item itself if it has none
   */
  void set(@Nonnull SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull Item<?> item, @Nonnull Item<?> rootParent,
      @Nonnull JucoSolrInputDocument doc);
}
