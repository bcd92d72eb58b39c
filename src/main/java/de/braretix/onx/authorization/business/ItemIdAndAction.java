/*
 * Pairs an optional item id with a required action. It serves as a map key, so equality and hash
 * use both fields.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An action on an item id (a null id stands for a global action); a value object.
 */
public final class ItemIdAndAction {

    private final ItemId _itemId;
    private final Action _action;

    /**
     * A null id is allowed and means the action is global. A null action throws.
     */
    public ItemIdAndAction(@Nullable final ItemId itemId, @Nonnull final Action action) {
        _itemId = itemId;
        _action = Objects.requireNonNull(action);
    }

    @Nullable
    public ItemId getItemId() {
        return _itemId;
    }

    @Nonnull
    public Action getAction() {
        return _action;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Because the class is final, instanceof matches only this class, so equals stays
        // symmetric.
        if (!(obj instanceof ItemIdAndAction)) {
            return false;
        }
        final ItemIdAndAction other = (ItemIdAndAction) obj;
        // Two global pairs with the same action are equal, because a null id equals a null id.
        return Objects.equals(_itemId, other._itemId) && _action.equals(other._action);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_itemId, _action);
    }

    @Override
    public String toString() {
        // A global action prints as "null:" followed by the action.
        return _itemId + ":" + _action;
    }
}
