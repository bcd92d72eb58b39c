/*
 * Maps an entity's dynamic attribute values to index field names, chosen by the entity's type and
 * the entity configuration. visit asks the config service for the searchable and facettable
 * attribute ids of that type. It then walks the entity's attributes and files each one's values
 * under its search field name, its facet name, both, or neither. The resulting field-to-values map
 * is added as wildcard fields only when it is not empty, and no ids are collected, since
 * everything comes from the entity and the config service.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributesUtil;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSearchFacet;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Fills the dynamic attributes of entities: the searchable ones into their text fields
 * (entity_dynamic_TYPE_id), the facettable ones into their facet fields (entity_facet_dynamic_TYPE_id).
 */
final class DynamicEntityAttributesLoader extends AbstractItemBasedSolrDataLoader<ImmutableMap<String, Collection<String>>> {

  static final DynamicEntityAttributesLoader INSTANCE = new DynamicEntityAttributesLoader();

  private DynamicEntityAttributesLoader() {}

  @Override
  protected ImmutableMap<String, Collection<String>> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData,
      final EntityItem item) {
    final DBEntity entity = item.getEntity();
    final EntityType type = entity.getType();
    final EntityConfigService config = preloadedData.getEntityConfigService();
    // Both configuration lists are reduced to id sets so the checks in the loop are plain lookups
    // by attribute id.
    final ImmutableSet<DynamicAttributeId> searchable = ids(config.getSearchableDynamicAttributes().get(type));
    final ImmutableSet<DynamicAttributeId> facettable = ids(config.getFacettableDynamicAttributesForType(type));
    // A SetMultimap keeps each value once per field name, and attributes that map to the same name
    // are merged into one entry.
    final ImmutableSetMultimap.Builder<String, String> result = ImmutableSetMultimap.builder();
    for (final EntityDynamicAttributeClientModel attribute : entity.getDynamicAttributes()) {
      final DynamicAttributeId id = attribute.getAttributeId();
      if (searchable.contains(id)) {
        // The two checks are independent: an attribute that is both searchable and facettable,
        // with values [a, b], yields two entries, one per field name, each holding a and b.
        result.putAll(EntityDynamicAttributesUtil.toSearchFieldName(id, type), attribute.getValues());
      }
      if (facettable.contains(id)) {
        result.putAll(new EntityDynamicAttributeSearchFacet(id, type).getFacetName(), attribute.getValues());
      }
    }
    // asMap gives each field name its collection of values, and the copy turns it into the
    // immutable map type the loader returns.
    return ImmutableMap.copyOf(result.build().asMap());
  }

  @Nonnull
  private static ImmutableSet<DynamicAttributeId> ids(@Nonnull final Iterable<DynamicAttributeConfig> configs) {
    final ImmutableSet.Builder<DynamicAttributeId> result = ImmutableSet.builder();
    for (final DynamicAttributeConfig config : configs) {
      // Only the id of each configuration is kept.
      result.add(config.getId());
    }
    return result.build();
  }

  @Override
  protected ImmutableMap<String, Collection<String>> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData,
      final Item<?> item) {
    return ImmutableMap.of();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final ImmutableMap<String, Collection<String>> value) {
    // Empty maps are skipped entirely, so entities without matching attributes and all non-entity
    // items add no wildcard fields.
    if (!value.isEmpty()) {
      doc.addWildcardField((Map<String, ?>) value);
    }
  }
}
