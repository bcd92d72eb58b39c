/*
 * For an entity item, reads its preloaded memberships, keeps members who are direct (not
 * inherited) and pass the subclass's role filter, and writes their person ids as search strings
 * into the configured field; every other item kind gets an empty set. collectIds must have put the
 * entity's id into the shared collector before set runs, because visit reads the memberships that
 * request produced.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.model.CompoundId;

/**
 * Fills the persons who are direct members of the entity itself (not by inheritance) with the roles the
 * subclass selects.
 */
abstract class AbstractDirectMembersLoader extends AbstractItemBasedSolrDataLoader<ImmutableSet<String>> {

  private final CommonSearchFields _field;
  private final Predicate<EntityMember> _roleFilter;

  AbstractDirectMembersLoader(final CommonSearchFields field, final Predicate<EntityMember> roleFilter) {
    _field = field;
    _roleFilter = roleFilter;
  }

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    for (final EntityItem entity : ids.getItems(EntityItem.class)) {
      // Only entity ids are requested, since only the entity visit below reads _entityMemberships.
      idsCollector._entityMemberShipsEntityIds.add(entity.getId());
    }
  }

  @Override
  protected ImmutableSet<String> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem item) {
    // The inheritance filter runs before the role filter; toSet drops a person listed more than
    // once, so the field holds each person at most once.
    return FluentIterable.from(preloadedData._entityMemberships.get(item.getId()))
        .filter(EntityMember.DIRECT_MEMBER)
        .filter(_roleFilter)
        .transform(EntityMember.GET_PERSON_ID)
        .transform(CompoundId.FROM_PERSON_ID_TO_SEARCH_STRING).toSet();
  }

  @Override
  protected ImmutableSet<String> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    return ImmutableSet.of();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final ImmutableSet<String> value) {
    doc.addField(_field, value);
  }
}
