/*
 * Loads the subscribers of each item as profile compound-id strings in two passes. collectIds
 * registers every item id in the collector's _directSubscribersItemIds. visitDefault later reads
 * the preloaded _directSubscribers of that id and converts them, so collectIds must have run for
 * the same items first.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.model.CompoundId;

/**
 * Fills the persons subscribed to the item (as profile compound ids), for the subscription context.
 */
final class SubscriberLoader extends AbstractItemBasedSolrDataLoader<ImmutableSet<String>> {

  static final SubscriberLoader INSTANCE = new SubscriberLoader();

  private SubscriberLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    for (final Item<?> item : ids.getItems()) {
      // Only the items themselves are registered, not their root parents.
      idsCollector._directSubscribersItemIds.add(item.getId());
    }
  }

  @Override
  protected ImmutableSet<String> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    // Each preloaded person id is mapped to its search string; toSet collapses duplicates.
    return FluentIterable.from(preloadedData._directSubscribers.get(item.getId()))
        .transform(CompoundId.FROM_PERSON_ID_TO_SEARCH_STRING).toSet();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final ImmutableSet<String> value) {
    doc.addField(CommonSearchFields.SUBSCRIBER_IDS, value);
  }
}
