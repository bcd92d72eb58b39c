/*
 * Produces, for each item, the end date to index. For an entity it reads the end date from the
 * entity itself, unless the duration option configured for the entity's type is OFF. Every other
 * item kind yields absent. The visit methods compute the value from the preloaded data, and set
 * writes the Optional into the end date field of the Solr document.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import java.util.Date;

/**
 * Fills the end date field of entities whose type has a duration.
 */
final class EndDateLoader extends AbstractItemBasedSolrDataLoader<Optional<Date>> {

  static final EndDateLoader INSTANCE = new EndDateLoader();

  private EndDateLoader() {}

  @Override
  protected Optional<Date> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem item) {
    final DBEntity entity = item.getEntity();
    // When the type's duration option is OFF the result is absent, even when entity.getEndAt()
    // holds a date.
    if (preloadedData.getEntityConfigService().getDurationTimeOption(entity.getType()) == EntityDurationTimeOption.OFF) {
      return Optional.absent();
    }
    return Optional.<Date>fromNullable(entity.getEndAt());
  }

  @Override
  protected Optional<Date> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    return Optional.absent();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final Optional<Date> value) {
    doc.addField(CommonSearchFields.END_DATE, value);
  }
}
