/*
 * Yields the release date of the loaded published version for entity items, the message's publish
 * date for workstream items, and absent for anything else. set writes the Optional to the
 * publication date field. collectIds adds each entity item's id to _entityVersions, the same
 * collector set ExpirationDateLoader fills with root entities, so both loaders read the one
 * preloaded map.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import java.util.Date;

/**
 * Fills the publication date: the release date of the published version of entities, the publish date of
 * workstream messages.
 */
final class PublicationDateLoader extends AbstractItemBasedSolrDataLoader<Optional<Date>> {

  static final PublicationDateLoader INSTANCE = new PublicationDateLoader();

  private PublicationDateLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    for (final EntityItem entityItem : ids.getItems(EntityItem.class)) {
      idsCollector._entityVersions.add(entityItem.getId());
    }
  }

  @Override
  protected Optional<Date> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem item) {
    final Optional<EntityVersion> version = preloadedData._entityVersions.get(item.getId());
    // Absent results both when no version was loaded for the id and when the version has a null
    // release date.
    return version.isPresent() ? Optional.<Date>fromNullable(version.get().getReleaseDate()) : Optional.<Date>absent();
  }

  @Override
  protected Optional<Date> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final WorkstreamItem item) {
    // fromNullable turns a message without a publish date into absent.
    return Optional.fromNullable(item.getMessage().getPublishDate());
  }

  @Override
  protected Optional<Date> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    return Optional.absent();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final Optional<Date> value) {
    doc.addField(CommonSearchFields.PUBLICATION_DATE, value);
  }
}
