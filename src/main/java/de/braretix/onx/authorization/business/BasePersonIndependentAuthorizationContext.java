package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Authorization checks for any person (or, with a null person, for a set of roles), independent of
 * the current user.
 */
public interface BasePersonIndependentAuthorizationContext extends ItemPathHelper {

    /**
     * Checks every combination of item, person and action.
     *
     * @return the keys that are allowed
     */
    @Nonnull
    <I extends Item<?>, A extends Action> ImmutableSet<AuthorizationKey<I, A>> may(@Nonnull Iterable<? extends I> items,
            @Nonnull Iterable<DBPerson> persons, @Nonnull Iterable<? extends A> actions,
            @Nonnull ImmutableSet<? extends Role> defaultRolesForNullUsers);

    /**
     * @return the keys that are allowed
     */
    @Nonnull
    <I extends Item<?>, A extends Action> ImmutableSet<AuthorizationKey<I, A>> may(@Nonnull Set<AuthorizationKey<I, A>> authorizationKeys);

    /**
     * @return true if somebody who holds the roles may perform the action on the item
     */
    boolean may(@Nullable Item<?> item, @Nonnull Action action, @Nonnull ImmutableSet<? extends Role> roles);

    /**
     * @return true if the person may perform the action on the item
     */
    boolean may(@Nullable Item<?> item, @Nonnull Action action, @Nullable DBPerson person);

    /**
     * @return the subset of the authorities that the person (or the default roles) holds on the item
     */
    @Nonnull
    <A extends Authority> ImmutableSet<A> hasAuthorities(@Nullable Item<?> item, @Nullable DBPerson person,
            @Nonnull ImmutableSet<? extends Role> defaultRolesForNullUser, @Nonnull Set<A> authorities);

    /**
     * @return the persons under TRUE who may perform the action on the item, the others under FALSE
     */
    @Nonnull
    ImmutableSetMultimap<Boolean, PersonId> groupByAllowed(@Nonnull ItemId itemId, @Nonnull Action action,
            @Nonnull Iterable<PersonId> personIds);
}
