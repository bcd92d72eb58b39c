/*
 * Builds the subscription option for one entity and user by asking LikeService for the explicit
 * subscription status. That status is turned into two parts: the current state, converted to the
 * API enum, and the list of states the user may switch to. Both parts come from the same status
 * object, so they stay consistent with each other.
 */
package de.braretix.connect.api.entity.service;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.common.exception.IllegalArgumentApiException;
import de.braretix.connect.api.entity.model.EntityOption;
import de.braretix.connect.api.entity.model.EntityOption.EntityOptionState;
import de.braretix.connect.api.entity.model.EntityOption.EntityOptionType;
import de.braretix.connect.api.entity.model.EntitySubscriptionState;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Simple default implementation.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityOptionServiceImpl implements EntityOptionService {

    /**
     * Source of explicit subscription status. It is assigned once in the constructor.
     */
    private final LikeService _likeService;

    /**
     * Creates a new instance.
     */
    @Autowired
    public EntityOptionServiceImpl(final LikeService likeService) {
        _likeService = likeService;
    }

    @Override
    @Nonnull
    @SuppressWarnings("null")
    public EntityOption getSubscriptionOption(final EntityId entityId, final AuthorizationContext authContext) {
        // The query takes a set of ids, so the single id is wrapped and its entry is read back
        // from the result.
        final SubscriptionStatus subcriptionStatus = _likeService.getExplicitSubscriptionStatus(ImmutableSet.of(entityId), authContext).get(entityId);
        return new EntityOption(EntityOptionType.SUBSCRIPTION, convertTo(subcriptionStatus.getState()), getPossibleStates(subcriptionStatus));
    }

    @Nonnull
    @VisibleForTesting
    static final EntitySubscriptionState convertTo(final SubscriptionState state) {
        // A one-to-one mapping of the three known states. Any other constant throws
        // IllegalArgumentApiException, and a null state fails at the switch with a
        // NullPointerException.
        switch (state) {
            case SUBSCRIBED:
                return EntitySubscriptionState.SUBSCRIBED;
            case SUBSCRIBED_WITHOUT_MAIL:
                return EntitySubscriptionState.SUBSCRIBED_WITHOUT_MAIL;
            case UNSUBSCRIBED:
                return EntitySubscriptionState.UNSUBSCRIBED;
            default:
                throw new IllegalArgumentApiException();
        }
    }

    @Nonnull
    @VisibleForTesting
    static final ImmutableList<EntityOptionState> getPossibleStates(final SubscriptionStatus status) {
        final ImmutableList.Builder<EntityOptionState> builder = ImmutableList.builder();
        final SubscriptionState currentState = status.getState();
        // Subscribe-type targets are offered only with the LIKE_SUBSCRIBE permission.
        // Unsubscribing is checked separately below and does not need this permission.
        if (status.getPermissions().contains(StaticItemAction.LIKE_SUBSCRIBE)) {
            switch (currentState) {
                case SUBSCRIBED:
                    // Switching to no-mail is offered only when the user may also unsubscribe and
                    // notification subscriptions are allowed.
                    if (status.mayUnsubscribe() && status.isCanSubscribeWithNotification()) {
                        builder.add(EntitySubscriptionState.SUBSCRIBED_WITHOUT_MAIL);
                    }
                    break;
                case SUBSCRIBED_WITHOUT_MAIL:
                case UNSUBSCRIBED:
                    builder.add(EntitySubscriptionState.SUBSCRIBED);
                    break;
                default:
                    break;
            }
        }
        // UNSUBSCRIBED is always added last and at most once, even when the current state is
        // already UNSUBSCRIBED. Example: SUBSCRIBED with the permission, mayUnsubscribe true and
        // notifications allowed gives [SUBSCRIBED_WITHOUT_MAIL, UNSUBSCRIBED]. Without the
        // permission the same status gives [UNSUBSCRIBED].
        if (status.mayUnsubscribe()) {
            builder.add(EntitySubscriptionState.UNSUBSCRIBED);
        }
        return builder.build();
    }
}
