package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Roles as the search index uses them for visibility: the roles of a user in search queries, and the
 * persons holding item dependant roles on items.
 */
public interface RolesSearchService {

  /**
   * The role names a user's search is filtered with (visible_for_roles); for null the roles of anonymous
   * users.
   */
  @Nonnull
  ImmutableSet<String> getStaticUserRolesForSearchQuery(@Nullable PersonId personId);

  /**
   * The persons holding one of the given item dependant roles on the item.
   */
  @Nonnull
  ImmutableSet<PersonId> getPersonIdsForItemDependantRoles(@Nonnull ItemId item, @Nonnull ImmutableSet<StaticRole> itemDependantRoles);

  /**
   * Per static role, the persons holding it on each of the items it is asked for.
   */
  @Nonnull
  ImmutableMap<StaticRole, ImmutableSetMultimap<ItemId, PersonId>> getPersonIdsForItemDependantRoles(
      @Nonnull ImmutableSetMultimap<? extends ItemId, ? extends Role> roles);
}
