/*
 * Copies a profile's preloaded attribute multimap, already keyed by field name, into the document
 * as wildcard fields. collectIds registers each profile's person id so the multimap gets loaded,
 * and visit reads it back by the same id. Which attributes appear, and under which names, is
 * decided where that multimap was built. Profiles without preloaded attributes and items that are
 * not profiles yield an empty map, which set skips.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import java.util.Collection;
import java.util.Map;

/**
 * Fills the profile attributes the configuration marks as searchable (profile_dynamic_NAME, translated
 * values) or facettable (profile_facet_dynamic_NAME).
 */
final class DynamicProfileAttributesLoader extends AbstractItemBasedSolrDataLoader<ImmutableMap<String, Collection<String>>> {

  static final DynamicProfileAttributesLoader INSTANCE = new DynamicProfileAttributesLoader();

  private DynamicProfileAttributesLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    for (final ProfileItem profile : ids.getItems(ProfileItem.class)) {
      // The person id, not the item id, is the key visit uses for the lookup.
      idsCollector._dynamicProfileAttributes.add(profile.getId().asPersonId());
    }
  }

  @Override
  protected ImmutableMap<String, Collection<String>> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData,
      final ProfileItem item) {
    final Optional<ImmutableSetMultimap<String, String>> attributes =
        preloadedData._dynamicProfileAttributes.get(item.getId().asPersonId());
    // asMap groups the values per field name and copyOf fixes them in an immutable map; an absent
    // Optional becomes an empty map.
    return attributes.isPresent() ? ImmutableMap.copyOf(attributes.get().asMap()) : ImmutableMap.<String, Collection<String>>of();
  }

  @Override
  protected ImmutableMap<String, Collection<String>> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData,
      final Item<?> item) {
    return ImmutableMap.of();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final ImmutableMap<String, Collection<String>> value) {
    if (!value.isEmpty()) {
      // The cast changes only the static type; the map already holds field names and their value
      // collections.
      doc.addWildcardField((Map<String, ?>) value);
    }
  }
}
