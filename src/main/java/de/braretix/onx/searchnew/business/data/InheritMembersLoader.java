/*
 * For entity items, indexes the persons who are members of the entity through a parent, converted
 * to search strings. collectIds registers every entity item's id, so these members are preloaded
 * into _inheritedMembers. visit converts each person id with
 * CompoundId.FROM_PERSON_ID_TO_SEARCH_STRING. Other item kinds get an empty set. set writes the
 * set into the inherited member ids field.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.model.CompoundId;

/**
 * Fills the persons who are members of the entity by inheritance from a parent entity.
 */
final class InheritMembersLoader extends AbstractItemBasedSolrDataLoader<ImmutableSet<String>> {

  static final InheritMembersLoader INSTANCE = new InheritMembersLoader();

  private InheritMembersLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    for (final EntityItem entity : ids.getItems(EntityItem.class)) {
      idsCollector._inheritedMembersEntityIds.add(entity.getId());
    }
  }

  @Override
  protected ImmutableSet<String> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem item) {
    // toSet keeps each resulting search string only once, in first-seen order, so two person ids
    // mapping to the same string produce a single entry.
    return FluentIterable.from(preloadedData._inheritedMembers.get(item.getId()))
        .transform(CompoundId.FROM_PERSON_ID_TO_SEARCH_STRING).toSet();
  }

  @Override
  protected ImmutableSet<String> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    return ImmutableSet.of();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final ImmutableSet<String> value) {
    doc.addField(CommonSearchFields.INHERIT_MEMBER_IDS, value);
  }
}
