/*
 * Carries out the checks of a context that stands for one person or, without a person, for a set
 * of default roles; subclasses give the person, the default roles and the permission subjects.
 * Action and authority checks are handed to the person independent context together with the
 * person and default roles. Role checks ask the permission service once for all subjects at the
 * same time. Empty input returns an empty result without calling either service.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Lists;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationKey;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The checks of a context that stands for one person or, without a person, for a set of roles:
 * actions go to the person independent context, permission roles to the permission service.
 */
@ParametersAreNonnullByDefault
abstract class AbstractAuthorizationCheckContext implements AuthorizationCheckContext {

    /**
     * Answers the action and authority checks and loads items for id based checks.
     */
    protected final BasePersonIndependentAuthorizationContext _personIndependentAuthorizationContext;
    /**
     * Answers which of the asked permission roles the subjects hold.
     */
    protected final PermissionRequestConnector _permissionRequestConnector;

    AbstractAuthorizationCheckContext(final BasePersonIndependentAuthorizationContext personIndependentAuthorizationContext,
            final PermissionRequestConnector permissionRequestConnector) {
        _personIndependentAuthorizationContext = personIndependentAuthorizationContext;
        _permissionRequestConnector = permissionRequestConnector;
    }

    /**
     * @return the person whose rights are checked; null to check the default roles
     */
    @CheckForNull
    protected abstract DBPerson getPerson();

    /**
     * @return the roles that count when there is no person
     */
    @Nonnull
    protected abstract ImmutableSet<? extends Role> getDefaultRoles();

    /**
     * @return the roles under which the permission service knows the holder of this context
     */
    @Nonnull
    protected abstract ImmutableSet<de.braretix.permission.client.model.Role> getPermissionSubjects();

    @Override
    @SuppressWarnings("unchecked")
    public <I extends ItemId, A extends Action> ImmutableSetMultimap<Optional<I>, A> may(
            final Iterable<? extends Item<? extends I>> items, final Set<? extends A> actions) {
        // Copied into a list so it can be tested for emptiness and then handed on.
        final List<Item<?>> itemList = Lists.newArrayList(items);
        if (itemList.isEmpty() || actions.isEmpty()) {
            // Avoids a call to the context when there is nothing to check.
            return ImmutableSetMultimap.of();
        }
        // Collections.singleton accepts a null person, so the check then runs once per item and
        // action against the default roles. Only allowed keys come back.
        final ImmutableSet<AuthorizationKey<Item<?>, A>> allowed = _personIndependentAuthorizationContext.may(itemList,
                Collections.singleton(getPerson()), actions, getDefaultRoles());
        final ImmutableSetMultimap.Builder<Optional<I>, A> result = ImmutableSetMultimap.builder();
        for (final AuthorizationKey<Item<?>, A> key : allowed) {
            final Item<?> item = key.getItem();
            // Turns keys into entries. Example: for items a and b and actions READ and EDIT,
            // allowed keys (a, READ), (b, READ), (b, EDIT) give a to READ and b to READ and EDIT.
            // Items with nothing allowed get no entry. A null item becomes the absent key.
            result.put(Optional.fromNullable(item != null ? (I) item.getId() : null), key.getAdditional());
        }
        return result.build();
    }

    @Override
    public <I extends ItemId, A extends Action> ImmutableSetMultimap<Optional<I>, A> mayByIds(final Iterable<? extends I> ids,
            final Set<? extends A> actions) {
        final ImmutableSet.Builder<I> idSet = ImmutableSet.builder();
        for (final I id : ids) {
            // Null ids are dropped, so no global entry comes out of this method.
            if (id != null) {
                idSet.add(id);
            }
        }
        final ImmutableSet<I> nonNullIds = idSet.build();
        if (nonNullIds.isEmpty() || actions.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // ids without an item are left out and so allowed nothing
        final ImmutableMap<I, Item<? extends I>> items = _personIndependentAuthorizationContext.getItemsByIds(nonNullIds);
        // Runs the item based check on the loaded items.
        return may(items.values(), actions);
    }

    @Override
    public ImmutableSet<ProfileId> filterRoles(final Set<ProfileReadRole> roles) {
        if (roles.isEmpty()) {
            // Avoids a call to the permission service.
            return ImmutableSet.of();
        }
        // Asks for all roles in one request.
        final ImmutableSet<de.braretix.permission.client.model.Role> granted = grantedRoles(
                roles.stream().map(ProfileReadRole::asPermissionRole).collect(ImmutableSet.toImmutableSet()));
        final ImmutableSet.Builder<ProfileId> result = ImmutableSet.builder();
        for (final ProfileReadRole role : roles) {
            // Matches each input role through its permission form. Example: roles of profiles 1
            // and 2 where only the first is granted give {1}.
            if (granted.contains(role.asPermissionRole())) {
                result.add(role.getProfileId());
            }
        }
        return result.build();
    }

    @Override
    public boolean may(final de.braretix.permission.client.model.Role role) {
        // A one role request; true only if the service grants this role.
        return grantedRoles(ImmutableSet.of(role)).contains(role);
    }

    /**
     * @return those of the roles that one of the subjects of this context holds
     */
    @Nonnull
    private ImmutableSet<de.braretix.permission.client.model.Role> grantedRoles(
            final ImmutableSet<de.braretix.permission.client.model.Role> roles) {
        // Pairs every subject with every role. Two subjects and two roles give four pairs. The
        // values of the answer are merged, so a role held by any subject counts as granted.
        final ImmutableSetMultimap.Builder<de.braretix.permission.client.model.Role, de.braretix.permission.client.model.Role> request =
                ImmutableSetMultimap.builder();
        for (final de.braretix.permission.client.model.Role subject : getPermissionSubjects()) {
            request.putAll(subject, roles);
        }
        return ImmutableSet.copyOf(_permissionRequestConnector.filterRoles(request.build()).values());
    }

    @Override
    public <A extends Authority> ImmutableSet<A> hasAuthorities(@Nullable final Item<?> item, final Set<A> authorities) {
        if (authorities.isEmpty()) {
            // Avoids a call to the context.
            return ImmutableSet.of();
        }
        // Hands on the person and the default roles, which count when the person is null.
        return _personIndependentAuthorizationContext.hasAuthorities(item, getPerson(), getDefaultRoles(), authorities);
    }
}
