package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

/**
 * Fills the type field: the entity type for entities, the item type for all other items (the names the
 * filter types select on).
 */
final class TypeLoader extends AbstractItemBasedSolrDataLoader<String> {

  static final TypeLoader INSTANCE = new TypeLoader();

  private TypeLoader() {}

  @Override
  protected String visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem item) {
    // Entities are typed by their entity type name rather than their item type.
    return item.getEntity().getType().name();
  }

  @Override
  protected String visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    // Every other item uses the type of its id.
    return item.getId().getType().name();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final String value) {
    doc.addField(CommonSearchFields.TYPE, value);
  }
}
