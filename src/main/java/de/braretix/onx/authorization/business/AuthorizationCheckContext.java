package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;

import java.util.Collections;
import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Answers whether the holder of this context may perform actions, globally, on items or on ids,
 * and whether it holds permission roles. All overloads are built on a few bulk primitives; a
 * {@code null} item stands for the global (item independent) actions.
 */
public interface AuthorizationCheckContext {

    // ---------------------------------------------------------------- primitives

    /**
     * Checks every action on every item. A {@code null} item checks the actions globally; its
     * result is filed under {@link Optional#absent()}.
     */
    @CheckReturnValue
    @Nonnull
    <I extends ItemId, A extends Action> ImmutableSetMultimap<Optional<I>, A> may(
            @Nonnull Iterable<? extends Item<? extends I>> items, @Nonnull Set<? extends A> actions);

    /**
     * Checks every action on the items with the given ids. Ids without an item are allowed
     * nothing.
     */
    @CheckReturnValue
    @Nonnull
    <I extends ItemId, A extends Action> ImmutableSetMultimap<Optional<I>, A> mayByIds(
            @Nonnull Iterable<? extends I> ids, @Nonnull Set<? extends A> actions);

    /**
     * @return the profile ids of the read roles that this context holds
     */
    @CheckReturnValue
    @Nonnull
    ImmutableSet<ProfileId> filterRoles(@Nonnull Set<ProfileReadRole> roles);

    /**
     * @return true if this context holds the given permission service role
     */
    @CheckReturnValue
    boolean may(@Nonnull de.braretix.permission.client.model.Role role);

    /**
     * @return the subset of the given authorities (roles and rights) that this context holds on
     *         the item, or globally for a {@code null} item
     */
    @CheckReturnValue
    @Nonnull
    <A extends Authority> ImmutableSet<A> hasAuthorities(@Nullable Item<?> item, @Nonnull Set<A> authorities);

    /**
     * @return true if a logged in user stands behind this context
     */
    boolean isAuthenticatedUser();

    /**
     * @return this context as the full context of its logged in user
     * @throws NotLoggedInException if no user is logged in
     */
    @Nonnull
    AuthorizationContext asAuthorizationContext() throws NotLoggedInException;

    // ---------------------------------------------------------------- global actions

    @CheckReturnValue
    default boolean may(@Nonnull final Action action) {
        // The cast picks the item overload over the ItemId one. A null item means a global check.
        return may((Item<?>) null, action);
    }

    @CheckReturnValue
    @Nonnull
    default <A extends Action> ImmutableSet<A> may(@Nonnull final Set<? extends A> actions) {
        return may((Item<?>) null, actions);
    }

    default void check(@Nonnull final Action action) throws PermissionDeniedException {
        if (!may(action)) {
            throw new PermissionDeniedException("Action " + action + " not allowed");
        }
    }

    // ---------------------------------------------------------------- items

    @CheckReturnValue
    default boolean may(@Nullable final Item<?> item, @Nonnull final Action action) {
        // Wraps the single action in a set for the bulk check and asks whether it came back.
        return may(item, ImmutableSet.of(action)).contains(action);
    }

    @CheckReturnValue
    @Nonnull
    @SuppressWarnings({"unchecked", "rawtypes"})
    default <A extends Action> ImmutableSet<A> may(@Nullable final Item<?> item, @Nonnull final Set<? extends A> actions) {
        // An empty action set is answered without calling the primitive.
        if (actions.isEmpty()) {
            return ImmutableSet.of();
        }
        // Collections.singleton accepts a null item. The raw type lets the item of unknown type
        // pass the primitive's generic bounds.
        final Iterable items = Collections.singleton(item);
        final ImmutableSetMultimap<Optional<ItemId>, A> result = may((Iterable<Item<ItemId>>) items, actions);
        // With one item the result has one key: absent for a null item, else the item's id. All
        // values are its allowed actions.
        return ImmutableSet.copyOf(result.values());
    }

    default void check(@Nullable final Item<?> item, @Nonnull final Action action) throws PermissionDeniedException {
        if (!may(item, action)) {
            throw new PermissionDeniedException("Action " + action + " not allowed on " + (item != null ? item.getId() : "null"));
        }
    }

    default void check(@Nullable final Item<?> item, @Nonnull final Set<? extends Action> actions) throws PermissionDeniedException {
        final ImmutableSet<Action> allowed = may(item, actions);
        // Every requested action must be allowed. An empty set always passes.
        if (!allowed.containsAll(actions)) {
            throw new PermissionDeniedException("Actions " + actions + " not allowed on " + (item != null ? item.getId() : "null"));
        }
    }

    // ---------------------------------------------------------------- ids

    @CheckReturnValue
    default boolean may(@Nonnull final ItemId itemId, @Nonnull final Action action) {
        return may(itemId, ImmutableSet.of(action)).contains(action);
    }

    @CheckReturnValue
    @Nonnull
    default <A extends Action> ImmutableSet<A> may(@Nonnull final ItemId itemId, @Nonnull final Set<? extends A> actions) {
        if (actions.isEmpty()) {
            return ImmutableSet.of();
        }
        // The bulk id check gets the id as a one-element set. The answer is filed under the id
        // itself.
        final ImmutableSetMultimap<Optional<ItemId>, A> result = mayByIds(Collections.singleton(itemId), actions);
        // An id with nothing allowed has no entry, which gives an empty set.
        return ImmutableSet.copyOf(result.get(Optional.fromNullable(itemId)));
    }

    default void check(@Nonnull final ItemId itemId, @Nonnull final Action action) throws PermissionDeniedException {
        if (!may(itemId, action)) {
            throw new PermissionDeniedException("Action " + action + " not allowed on " + itemId);
        }
    }

    default void check(@Nonnull final ItemId itemId, @Nonnull final Set<? extends Action> actions) throws PermissionDeniedException {
        // Passes only if all requested actions are allowed. An empty set passes.
        if (!may(itemId, actions).containsAll(actions)) {
            throw new PermissionDeniedException("Actions " + actions + " not allowed on " + itemId);
        }
    }

    /**
     * @return the ids on which the action is allowed
     */
    @CheckReturnValue
    @Nonnull
    default <I extends ItemId> ImmutableSet<I> filterAllowedIds(@Nonnull final Iterable<? extends I> ids, @Nonnull final Action action) {
        // No ids means no bulk call.
        if (Iterables.isEmpty(ids)) {
            return ImmutableSet.of();
        }
        // With one action, any present key in the result means that action is allowed.
        final ImmutableSetMultimap<Optional<I>, Action> result = mayByIds(ids, ImmutableSet.of(action));
        final ImmutableSet.Builder<I> allowed = ImmutableSet.builder();
        // Keys come in result order, not in the order of the input ids. Repeated ids collapse.
        for (final Optional<I> id : result.keySet()) {
            if (id.isPresent()) {
                allowed.add(id.get());
            }
        }
        return allowed.build();
    }

    /**
     * @return the items on which the action is allowed, in their order; null items are dropped
     */
    @CheckReturnValue
    @Nonnull
    @SuppressWarnings({ "unchecked", "rawtypes" })
    default <T extends Item<?>> ImmutableList<T> filterAllowedItems(@Nonnull final Iterable<? extends T> items, @Nonnull final Action action) {
        // Null items are removed first, because the primitive treats a null item as a global
        // check.
        final ImmutableList<T> nonNullItems = ImmutableList.copyOf(Iterables.filter(items, Predicates.notNull()));
        if (nonNullItems.isEmpty()) {
            return ImmutableList.of();
        }
        final ImmutableSetMultimap<Optional<ItemId>, Action> result = may((Iterable) nonNullItems, ImmutableSet.of(action));
        final ImmutableList.Builder<T> allowed = ImmutableList.builder();
        for (final T item : nonNullItems) {
            // Walks the input, so its order and any repeated items are kept. Each item's id must
            // be non-null for Optional.of.
            if (result.containsEntry(Optional.of((ItemId) item.getId()), action)) {
                allowed.add(item);
            }
        }
        return allowed.build();
    }

    /**
     * Checks a set of actions per id in one call.
     *
     * @return the allowed actions per id
     */
    @CheckReturnValue
    @Nonnull
    default <I extends ItemId, A extends Action> ImmutableSetMultimap<I, A> may(@Nonnull final SetMultimap<? extends I, ? extends A> actionsPerItem) {
        if (actionsPerItem.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // One bulk call checks the union of all actions on all ids. Filtering afterwards keeps
        // only the pairs that were asked. Example: {a: READ, b: WRITE} also checks WRITE on a and
        // READ on b, and those answers are dropped.
        final ImmutableSetMultimap<Optional<I>, A> all = mayByIds(actionsPerItem.keySet(), ImmutableSet.copyOf(actionsPerItem.values()));
        final ImmutableSetMultimap.Builder<I, A> result = ImmutableSetMultimap.builder();
        for (final java.util.Map.Entry<Optional<I>, A> e : all.entries()) {
            // Absent keys, the global answers, are never part of the result.
            if (e.getKey().isPresent() && actionsPerItem.containsEntry(e.getKey().get(), e.getValue())) {
                result.put(e.getKey().get(), e.getValue());
            }
        }
        return result.build();
    }

    // ---------------------------------------------------------------- permission roles

    @CheckReturnValue
    default boolean may(@Nonnull final PermissionRole role) {
        // Delegates to the check of the permission service role.
        return may(role.asPermissionRole());
    }

    default void check(@Nonnull final PermissionRole role) throws PermissionDeniedException {
        if (!may(role)) {
            throw new PermissionDeniedException("Role " + role + " not held");
        }
    }

    /**
     * Fails unless every given read role is held.
     */
    default void check(@Nonnull final Set<ProfileReadRole> roles) throws PermissionDeniedException {
        // Held roles come back as profile ids, so each role is matched by its profile id. An empty
        // set passes.
        final ImmutableSet<ProfileId> allowed = filterRoles(roles);
        for (final ProfileReadRole role : roles) {
            if (!allowed.contains(role.getProfileId())) {
                throw new PermissionDeniedException("Role " + role + " not held");
            }
        }
    }
}
