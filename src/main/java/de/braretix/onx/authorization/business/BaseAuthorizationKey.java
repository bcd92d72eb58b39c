package de.braretix.onx.authorization.business;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;

import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One question to the authorization: does the person (or, without a person, the default roles)
 * hold the additional value (an action or an authority) on the item (null: globally)? Keys are
 * equal when item id, person id, default roles and additional value are equal.
 *
 * @param <I> the item type
 * @param <A> the type of the additional value
 */
public class BaseAuthorizationKey<I extends Item<?>, A> {

    /**
     * Gives the item of a key.
     */
    public static final Function<BaseAuthorizationKey<?, ?>, Item<?>> GET_ITEM = new Function<BaseAuthorizationKey<?, ?>, Item<?>>() {
        @Override
        public Item<?> apply(@Nullable final BaseAuthorizationKey<?, ?> input) {
            // A null key yields a null item, not an exception.
            return input != null ? input.getItem() : null;
        }
    };

    private final I _item;
    private final DBPerson _person;
    private final ImmutableSet<? extends Role> _defaultRolesForNullUsers;
    private final A _additional;

    public BaseAuthorizationKey(@Nullable final I item, @Nullable final DBPerson person,
            @Nonnull final ImmutableSet<? extends Role> defaultRolesForNullUsers, @Nonnull final A additional) {
        // Item and person may be null: a null item means global, and a null person means the
        // default roles count.
        _item = item;
        _person = person;
        // Both are non-null because equals, hashCode and toString use them without checks.
        _defaultRolesForNullUsers = Objects.requireNonNull(defaultRolesForNullUsers);
        _additional = Objects.requireNonNull(additional);
    }

    @CheckForNull
    public I getItem() {
        return _item;
    }

    @CheckForNull
    public DBPerson getPerson() {
        return _person;
    }

    /**
     * @return the roles that count when there is no (or a deleted) person
     */
    @Nonnull
    public ImmutableSet<? extends Role> getDefaultRolesForNullUsers() {
        return _defaultRolesForNullUsers;
    }

    @Nonnull
    public A getAdditional() {
        return _additional;
    }

    /**
     * @return the component type of the action, the type a right is first checked for; null if
     *         the additional value is no action
     */
    @CheckForNull
    public ComponentType getComponentType() {
        // Any other additional value, such as an authority, has no component type.
        return _additional instanceof Action ? ((Action) _additional).getComponentType() : null;
    }

    @CheckForNull
    private Object getItemId() {
        // Equality uses the item id, not the item object. Two loaded copies of one item give equal
        // keys.
        return _item != null ? _item.getId() : null;
    }

    @CheckForNull
    private PersonId getPersonId() {
        // The person is likewise compared by id only.
        return _person != null ? _person.getId() : null;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class check: a BaseAuthorizationKey never equals an AuthorizationKey with the same
        // values. Final, so subclasses cannot change this.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        final BaseAuthorizationKey<?, ?> other = (BaseAuthorizationKey<?, ?>) obj;
        // The default roles are compared even when a person is set.
        return Objects.equals(getItemId(), other.getItemId()) && Objects.equals(getPersonId(), other.getPersonId())
                && _defaultRolesForNullUsers.equals(other._defaultRolesForNullUsers) && _additional.equals(other._additional);
    }

    @Override
    public final int hashCode() {
        // Hashes the same four values that equals compares.
        return Objects.hash(getItemId(), getPersonId(), _defaultRolesForNullUsers, _additional);
    }

    @Override
    public String toString() {
        // Prints ids, not whole item and person objects.
        return "[" + getItemId() + ", " + getPersonId() + ", " + _defaultRolesForNullUsers + ", " + _additional + "]";
    }
}
