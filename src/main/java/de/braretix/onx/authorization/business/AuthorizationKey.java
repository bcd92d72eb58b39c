package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The question whether a person may perform an action on an item.
 *
 * @param <I> the item type
 * @param <A> the action type
 */
public final class AuthorizationKey<I extends Item<?>, A extends Action> extends BaseAuthorizationKey<I, A> {

    public AuthorizationKey(@Nullable final I item, @Nullable final DBPerson person,
            @Nonnull final ImmutableSet<? extends Role> defaultRolesForNullUsers, @Nonnull final A action) {
        // The default roles are part of key equality. The same item, person and action with other
        // default roles is another key.
        super(item, person, defaultRolesForNullUsers, action);
    }

    /**
     * A key without default roles: a missing person holds no roles.
     */
    public AuthorizationKey(@Nullable final I item, @Nullable final DBPerson person, @Nonnull final A action) {
        // With NO_ROLES, a missing person is allowed nothing.
        this(item, person, ItemPathHelper.NO_ROLES, action);
    }
}
