/*
 * Indexes an entity's location text only when the entity config service reports free text location
 * as activated for the entity's type. Otherwise, and for every other item kind, the value is null.
 * set writes the value into the location field.
 */
package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

/**
 * Fills the location field of entities whose type has a free text location.
 */
final class LocationLoader extends AbstractItemBasedSolrDataLoader<String> {

  static final LocationLoader INSTANCE = new LocationLoader();

  private LocationLoader() {}

  @Override
  protected String visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem item) {
    final DBEntity entity = item.getEntity();
    // The type check decides first, so a location stored on an entity whose type lacks free text
    // location stays out of the index.
    return preloadedData.getEntityConfigService().freetextLocationActivated(entity.getType()) ? entity.getLocation() : null;
  }

  @Override
  protected String visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    return null;
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final String value) {
    doc.addField(CommonSearchFields.LOCATION, value);
  }
}
