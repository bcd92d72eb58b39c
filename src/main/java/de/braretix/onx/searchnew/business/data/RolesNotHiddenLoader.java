/*
 * Indexes a person's role names without the roles preloaded as hidden, for the role facet.
 * collectIds registers profile person ids in the same _personRolesPersonIds set that RolesLoader
 * fills, so one preloaded _personRoles map serves both loaders. visit filters out the roles
 * contained in getHiddenPersonRoles before converting them to names. Other item kinds get an empty
 * set.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

/**
 * Fills the names of the roles of a person that are not configured as hidden, for the role facet.
 */
final class RolesNotHiddenLoader extends AbstractItemBasedSolrDataLoader<ImmutableSet<String>> {

  static final RolesNotHiddenLoader INSTANCE = new RolesNotHiddenLoader();

  private RolesNotHiddenLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    for (final ProfileItem profile : ids.getItems(ProfileItem.class)) {
      idsCollector._personRolesPersonIds.add(profile.getId().asPersonId());
    }
  }

  @Override
  protected ImmutableSet<String> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final ProfileItem item) {
    // The hidden set is fetched once per item, outside the filter lambda. Example: roles {A, B, C}
    // with B hidden index the names of A and C.
    final ImmutableSet<PersonRole> hidden = preloadedData.getHiddenPersonRoles();
    return AuthorityUtil.names(FluentIterable.from(preloadedData._personRoles.get(item.getId().asPersonId()))
        .filter(role -> !hidden.contains(role)));
  }

  @Override
  protected ImmutableSet<String> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    return ImmutableSet.of();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final ImmutableSet<String> value) {
    doc.addField(CommonSearchFields.ROLES_NOT_HIDDEN, value);
  }
}
