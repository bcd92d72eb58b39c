/*
 * Serializable value for the current user's subscription to one item, together with the actions
 * that user may take on it; LikeService returns these per item. maySubscribe and mayUnsubscribe
 * test the permission set only, for LIKE_SUBSCRIBE and UNLIKE_UNSUBSCRIBE, and never look at the
 * state.
 */
package de.braretix.onx.like.shared.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticItemAction;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * The subscription state of the current user for an item, with the user's permissions on it.
 */
public class SubscriptionStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private SubscriptionState _state;

    private ImmutableSet<Action> _permissions;

    /**
     * Kept apart from the permission set; nothing in this class ties it to maySubscribe.
     */
    private boolean _canSubscribeWithNotification;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    SubscriptionStatus() {
    }

    /**
     * The no-argument constructor leaves the state and the permissions null, so this constructor
     * is the one that meets the non-null getters.
     */
    public SubscriptionStatus(@Nonnull final SubscriptionState state, @Nonnull final ImmutableSet<Action> permissions,
            final boolean canSubscribeWithNotification) {
        _state = state;
        _permissions = permissions;
        _canSubscribeWithNotification = canSubscribeWithNotification;
    }

    @Nonnull
    public SubscriptionState getState() {
        return _state;
    }

    @Nonnull
    public ImmutableSet<Action> getPermissions() {
        return _permissions;
    }

    public boolean isCanSubscribeWithNotification() {
        return _canSubscribeWithNotification;
    }

    public boolean maySubscribe() {
        return _permissions.contains(StaticItemAction.LIKE_SUBSCRIBE);
    }

    public boolean mayUnsubscribe() {
        return _permissions.contains(StaticItemAction.UNLIKE_UNSUBSCRIBE);
    }
}
