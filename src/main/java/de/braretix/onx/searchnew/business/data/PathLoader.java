/*
 * For each item whose root parent is an entity, indexes the names of the entities above it, but
 * only when path indexing is enabled in the preloaded data. collectIds registers the root entity
 * ids, so _itemsWithPathEntityParents is preloaded. visit combines the root entity's name, when
 * the item is not the root itself, with the preloaded parent names. Non-root and unsupported roots
 * get an empty set, which set writes to the path field.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

/**
 * Fills the path: the names of the entities above the item, so a search for an entity's name also finds
 * its content. Only when path indexing is enabled.
 */
final class PathLoader extends AbstractRootBasedSolrDataLoader<ImmutableSet<String>> {

  static final PathLoader INSTANCE = new PathLoader();

  private PathLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    for (final EntityItem root : ids.getRootParents(EntityItem.class)) {
      idsCollector._itemsWithPathRootEntities.add(root.getId());
    }
  }

  @Override
  protected ImmutableSet<String> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem entityItem,
      final Item<?> item) {
    if (!preloadedData.isIndexPath()) {
      return ImmutableSet.of();
    }
    final ImmutableSet.Builder<String> result = ImmutableSet.builder();
    // This is a reference comparison, so the root entity itself never lists its own name. Empty
    // parent names are dropped below. Example: content in entity P under Q gets {P, Q}, while P
    // itself gets {Q}.
    if (entityItem != item && entityItem.getEntity().getName() != null) {
      result.add(entityItem.getEntity().getName());
    }
    for (final String parentName : preloadedData._itemsWithPathEntityParents.get(entityItem.getId())) {
      if (!parentName.isEmpty()) {
        result.add(parentName);
      }
    }
    return result.build();
  }

  @Override
  protected ImmutableSet<String> visitNonRootItem(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> nonRootItem,
      final Item<?> item) {
    return ImmutableSet.of();
  }

  @Override
  protected ImmutableSet<String> visitUnsupportedRootItem(final SearchDataServiceImpl.SearchPreloadedData preloadedData,
      final Item<?> rootItem, final Item<?> item) {
    return ImmutableSet.of();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final ImmutableSet<String> value) {
    doc.addField(CommonSearchFields.PATH, value);
  }
}
