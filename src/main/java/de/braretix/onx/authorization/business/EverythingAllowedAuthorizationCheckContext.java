/*
 * Grants every request without checking anything, for work that runs without a logged in user. The
 * batch checks give back each action for each requested item, the role filter gives back the
 * profile of every role, and authority checks give back all asked authorities. Asking for the
 * user's own authorization context throws, which isAuthenticatedUser signals by returning false.
 * One shared INSTANCE serves callers that need no locale or user id.
 */
package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * A context for internal work (imports, system jobs) that may do everything. It stands for no
 * logged in user.
 */
public class EverythingAllowedAuthorizationCheckContext implements AuthorizationCheckContext {

    /**
     * Holds no state, so one instance can be shared.
     */
    public static final EverythingAllowedAuthorizationCheckContext INSTANCE = new EverythingAllowedAuthorizationCheckContext();

    /**
     * Protected so that subclasses can add a locale or a user id.
     */
    protected EverythingAllowedAuthorizationCheckContext() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <I extends ItemId, A extends Action> ImmutableSetMultimap<Optional<I>, A> may(
            final Iterable<? extends Item<? extends I>> items, final Set<? extends A> actions) {
        // A set multimap, so items with the same id collapse into one entry.
        final ImmutableSetMultimap.Builder<Optional<I>, A> result = ImmutableSetMultimap.builder();
        for (final Item<? extends I> item : items) {
            // A null item becomes the absent key, which stands for a global action. With an empty
            // action set the item gets no entry at all.
            result.putAll(Optional.fromNullable(item != null ? (I) item.getId() : null), actions);
        }
        return result.build();
    }

    @Override
    public <I extends ItemId, A extends Action> ImmutableSetMultimap<Optional<I>, A> mayByIds(
            final Iterable<? extends I> ids, final Set<? extends A> actions) {
        final ImmutableSetMultimap.Builder<Optional<I>, A> result = ImmutableSetMultimap.builder();
        for (final I id : ids) {
            // Unlike the item based check, a null id is kept here and becomes the absent key.
            result.putAll(Optional.<I> fromNullable(id), actions);
        }
        return result.build();
    }

    @Override
    public ImmutableSet<ProfileId> filterRoles(final Set<ProfileReadRole> roles) {
        final ImmutableSet.Builder<ProfileId> result = ImmutableSet.builder();
        for (final ProfileReadRole role : roles) {
            // Every role counts as granted; roles of the same profile give one profile id.
            result.add(role.getProfileId());
        }
        return result.build();
    }

    @Override
    public boolean may(final de.braretix.permission.client.model.Role role) {
        return true;
    }

    @Override
    public <A extends Authority> ImmutableSet<A> hasAuthorities(@Nullable final Item<?> item, final Set<A> authorities) {
        // The item is ignored; every asked authority is held.
        return ImmutableSet.copyOf(authorities);
    }

    @Override
    public boolean isAuthenticatedUser() {
        return false;
    }

    @Override
    public AuthorizationContext asAuthorizationContext() {
        // Throws, because no person stands behind this context.
        throw new NotLoggedInException("An everything allowed context has no logged in user");
    }
}
