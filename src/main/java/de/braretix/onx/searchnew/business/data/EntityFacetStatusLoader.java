/*
 * Maps an entity's status to the id of the status configured for the entity's type, matching by
 * name, for the status facet. Any other item kind yields absent. visit checks the entity's
 * statuses against the available statuses that the preloaded entity config service reports for the
 * type. set writes the Optional into the status facet field.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusClientModel;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

/**
 * Fills the status id of entities, for the status facet: the configured status of the entity type with the
 * name of the entity's status.
 */
final class EntityFacetStatusLoader extends AbstractItemBasedSolrDataLoader<Optional<Long>> {

  static final EntityFacetStatusLoader INSTANCE = new EntityFacetStatusLoader();

  private EntityFacetStatusLoader() {}

  @Override
  protected Optional<Long> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem item) {
    final DBEntity entity = item.getEntity();
    // The first entity status, in the entity's own order, that has a configured status of the same
    // name wins. Example: entity statuses [Draft, Open] with a configured Open of id 7 give 7. No
    // match, or no status at all, gives absent.
    for (final EntityStatusClientModel status : entity.getEntityStatus()) {
      for (final EntityStatus configured : preloadedData.getEntityConfigService().getAvailableEntityStatus(entity.getType())) {
        if (configured.getName().equals(status.getName())) {
          return Optional.of(Long.valueOf(configured.getId().getId()));
        }
      }
    }
    return Optional.absent();
  }

  @Override
  protected Optional<Long> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    return Optional.absent();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final Optional<Long> value) {
    doc.addField(CommonSearchFields.ENTITY_FACET_STATUS, value);
  }
}
