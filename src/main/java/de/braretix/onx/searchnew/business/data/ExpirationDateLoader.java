/*
 * Gives each item the expiration date of the published version of its root parent entity, or of
 * itself when it is that entity. collectIds registers the root entity ids in the collector, so the
 * versions are in _entityVersions before the root-based visit reads them. Items with a non-root or
 * unsupported root get absent. set writes the Optional into the expiration date field.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import java.util.Date;

/**
 * Fills the expiration date: the expiration date of the published version of the entity the item lies in
 * (or is), so the content of an archived entity counts as archived too.
 */
final class ExpirationDateLoader extends AbstractRootBasedSolrDataLoader<Optional<Date>> {

  static final ExpirationDateLoader INSTANCE = new ExpirationDateLoader();

  private ExpirationDateLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    // getRootParents is deduplicated, so a root entity shared by many content items adds its id
    // only once per call.
    for (final EntityItem root : ids.getRootParents(EntityItem.class)) {
      idsCollector._entityVersions.add(root.getId());
    }
  }

  @Override
  protected Optional<Date> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem entityItem,
      final Item<?> item) {
    final Optional<EntityVersion> version = preloadedData._entityVersions.get(entityItem.getId());
    // Absent results when no version was loaded for the root or when the version has no expiration
    // date.
    return version.isPresent() ? Optional.<Date>fromNullable(version.get().getExpirationDate()) : Optional.<Date>absent();
  }

  @Override
  protected Optional<Date> visitNonRootItem(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> nonRootItem,
      final Item<?> item) {
    return Optional.absent();
  }

  @Override
  protected Optional<Date> visitUnsupportedRootItem(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> rootItem,
      final Item<?> item) {
    return Optional.absent();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final Optional<Date> value) {
    doc.addField(CommonSearchFields.EXPIRATION_DATE, value);
  }
}
