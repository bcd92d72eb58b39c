/*
 * Computes the parent_ids value from the root parent the item lies in, using the root-based
 * dispatch of its base class. collectIds registers the root entities and the profiles' person ids,
 * so the ancestor and membership maps read in the visit methods hold data for them. An entity root
 * yields the root itself (unless it is the item) plus its preloaded ancestors, and a profile
 * yields its memberships and their ancestors. Every other case yields an empty set, and because
 * results are ImmutableSets, an ancestor reached several ways appears once.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.model.CompoundId;

import javax.annotation.Nonnull;

/**
 * Fills all entities above the item (parent_ids): for an entity all its ancestors, for content of an entity
 * that entity and its ancestors, for a profile the entities the person is a member of and their ancestors.
 */
final class AllParentEntitiesLoader extends AbstractRootBasedSolrDataLoader<ImmutableSet<String>> {

  static final AllParentEntitiesLoader INSTANCE = new AllParentEntitiesLoader();

  private AllParentEntitiesLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    // Registers the root entities rather than the items, since the entity visit looks up ancestors
    // by the root's id.
    for (final EntityItem root : ids.getRootParents(EntityItem.class)) {
      idsCollector._allEntityParentsRootEntities.add(root.getId());
    }
    // Only profile items are registered, matching the profile visit, which answers only when the
    // profile is the item itself.
    for (final ProfileItem profile : ids.getItems(ProfileItem.class)) {
      idsCollector._personMembershipPersonIds.add(profile.getId().asPersonId());
    }
  }

  @Override
  protected ImmutableSet<String> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem entityItem,
      final Item<?> item) {
    final ImmutableSet.Builder<String> result = ImmutableSet.builder();
    // Reference comparison: an entity being indexed is not listed as its own parent. Content
    // inside entity E with ancestors P1 and P2 gets {E, P1, P2}, while E itself gets {P1, P2}.
    if (entityItem != item) {
      result.add(toSearchString(entityItem.getId()));
    }
    for (final EntityId parent : preloadedData._allEntityParents.get(entityItem.getId())) {
      result.add(toSearchString(parent));
    }
    return result.build();
  }

  @Override
  protected ImmutableSet<String> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final ProfileItem profileItem,
      final Item<?> item) {
    // Content posted in a profile has the profile as root but gets no parent entities; only the
    // profile's own document carries the person's memberships.
    if (profileItem != item) {
      return ImmutableSet.of();
    }
    final ImmutableSet.Builder<String> result = ImmutableSet.builder();
    // Memberships M1 and M2 that both descend from P give {M1, P, M2}; the builder drops the
    // second P and keeps first-insertion order.
    for (final EntityId membership : preloadedData._personMemberships.get(profileItem.getId().asPersonId())) {
      result.add(toSearchString(membership));
      for (final EntityId parent : preloadedData._allEntityParents.get(membership)) {
        result.add(toSearchString(parent));
      }
    }
    return result.build();
  }

  @Nonnull
  private static String toSearchString(@Nonnull final EntityId entityId) {
    // Root, ancestor and membership ids all go through CompoundId, so the stored strings share one
    // form.
    return CompoundId.of(entityId).toSearchString();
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
    doc.addField(CommonSearchFields.PARENT_IDS, value);
  }
}
