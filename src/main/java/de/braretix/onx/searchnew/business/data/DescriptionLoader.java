/*
 * Copies an entity's description into the description field, and uses null for all other items.
 */
package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

/**
 * Fills the description field of entities.
 */
final class DescriptionLoader extends AbstractItemBasedSolrDataLoader<String> {

  static final DescriptionLoader INSTANCE = new DescriptionLoader();

  private DescriptionLoader() {}

  @Override
  protected String visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem item) {
    // Read straight from the entity, so no ids are collected for preloading; the value may be null
    // and is passed to set as is.
    return item.getEntity().getDescription();
  }

  @Override
  protected String visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    return null;
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final String value) {
    doc.addField(CommonSearchFields.DESCRIPTION, value);
  }
}
