package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.model.CompoundId;

/**
 * Fills the persons who are members of the entity itself (not by inheritance).
 */
final class DirectMemberLoader extends AbstractItemBasedSolrDataLoader<ImmutableSet<String>> {

  static final DirectMemberLoader INSTANCE = new DirectMemberLoader();

  private DirectMemberLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    for (final EntityItem entity : ids.getItems(EntityItem.class)) {
      idsCollector._entityMemberShipsEntityIds.add(entity.getId());
    }
  }

  @Override
  protected ImmutableSet<String> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem item) {
    return FluentIterable.from(preloadedData._entityMemberships.get(item.getId()))
        .filter(EntityMember.DIRECT_MEMBER)
        .filter(member -> EntityMemberRoles.hasMemberRights(member.getRoles()))
        .transform(EntityMember.GET_PERSON_ID)
        .transform(CompoundId.FROM_PERSON_ID_TO_SEARCH_STRING).toSet();
  }

  @Override
  protected ImmutableSet<String> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    return ImmutableSet.of();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final ImmutableSet<String> value) {
    doc.addField(CommonSearchFields.DIRECT_MEMBER_IDS, value);
  }
}
