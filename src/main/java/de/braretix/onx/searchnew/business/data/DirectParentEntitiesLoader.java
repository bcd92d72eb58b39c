/*
 * Computes direct_parent_ids according to item kind. Entities use their own linked entity ids,
 * profiles use the person's preloaded memberships, and any other item uses its parent id. Only
 * profiles need preloading, which collectIds requests; everything else is read from the item
 * itself.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.model.CompoundId;

/**
 * Fills the direct parents (direct_parent_ids): the parent entities of an entity, the entities a person is
 * a direct member of, and the item (entity or profile) any other item was posted in.
 */
final class DirectParentEntitiesLoader extends AbstractItemBasedSolrDataLoader<ImmutableSet<String>> {

  static final DirectParentEntitiesLoader INSTANCE = new DirectParentEntitiesLoader();

  private DirectParentEntitiesLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    for (final ProfileItem profile : ids.getItems(ProfileItem.class)) {
      idsCollector._personMembershipPersonIds.add(profile.getId().asPersonId());
    }
  }

  @Override
  protected ImmutableSet<String> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem item) {
    final ImmutableSet.Builder<String> result = ImmutableSet.builder();
    // Entity and membership ids go through CompoundId.toSearchString, while the default case uses
    // ItemId.asString directly; changing either form changes what queries must match.
    for (final EntityId parent : item.getEntity().getLinkedEntityIds()) {
      result.add(CompoundId.of(parent).toSearchString());
    }
    return result.build();
  }

  @Override
  protected ImmutableSet<String> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final ProfileItem item) {
    final ImmutableSet.Builder<String> result = ImmutableSet.builder();
    for (final EntityId membership : preloadedData._personMemberships.get(item.getId().asPersonId())) {
      result.add(CompoundId.of(membership).toSearchString());
    }
    return result.build();
  }

  @Override
  protected ImmutableSet<String> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    final ItemId parentId = item.getParentId();
    // An item without a parent id gets an empty set rather than null.
    return parentId != null ? ImmutableSet.of(parentId.asString()) : ImmutableSet.<String>of();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final ImmutableSet<String> value) {
    doc.addField(CommonSearchFields.DIRECT_PARENT_IDS, value);
  }
}
