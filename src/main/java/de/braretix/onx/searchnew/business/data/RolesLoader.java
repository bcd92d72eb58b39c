/*
 * For profile items, indexes the names of every role the person holds; other item kinds give an
 * empty set. collectIds registers each profile's person id, so _personRoles is preloaded. visit
 * looks the roles up by that person id and turns them into names with AuthorityUtil.names. set
 * writes the names to the roles field.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

/**
 * Fills the names of all roles of a person into the profile.
 */
final class RolesLoader extends AbstractItemBasedSolrDataLoader<ImmutableSet<String>> {

  static final RolesLoader INSTANCE = new RolesLoader();

  private RolesLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    for (final ProfileItem profile : ids.getItems(ProfileItem.class)) {
      // The profile's item id is converted to a person id, the same key under which visit reads
      // _personRoles back.
      idsCollector._personRolesPersonIds.add(profile.getId().asPersonId());
    }
  }

  @Override
  protected ImmutableSet<String> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final ProfileItem item) {
    return AuthorityUtil.names(preloadedData._personRoles.get(item.getId().asPersonId()));
  }

  @Override
  protected ImmutableSet<String> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    return ImmutableSet.of();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final ImmutableSet<String> value) {
    doc.addField(CommonSearchFields.ROLES, value);
  }
}
