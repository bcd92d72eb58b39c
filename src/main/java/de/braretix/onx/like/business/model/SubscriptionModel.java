/*
 * Immutable value for one explicit subscription as the business layer sees it: the item, the
 * subscriber, the state and the type. The static Guava functions and the predicate let callers
 * project or filter collections of these models, for example the values of the table that
 * getExplicitSubscriptions returns. equals and hashCode are not overridden, so two models with the
 * same fields count as different in sets and maps.
 */
package de.braretix.onx.like.business.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An explicit subscription of a person to an item.
 */
@ParametersAreNonnullByDefault
public class SubscriptionModel {

    /**
     * GET_ITEM_ID, GET_SUBSCRIBER_ID and GET_STATE keep their mapping in applySafe, so what a null
     * input yields is up to NullPermeableFunction.
     */
    public static final Function<SubscriptionModel, ItemId> GET_ITEM_ID = new NullPermeableFunction<SubscriptionModel, ItemId>() {
        @Override
        protected ItemId applySafe(final SubscriptionModel input) {
            return input.getItemId();
        }
    };

    public static final Function<SubscriptionModel, PersonId> GET_SUBSCRIBER_ID = new NullPermeableFunction<SubscriptionModel, PersonId>() {
        @Override
        protected PersonId applySafe(final SubscriptionModel input) {
            return input.getSubscriberId();
        }
    };

    public static final Function<SubscriptionModel, SubscriptionState> GET_STATE = new NullPermeableFunction<SubscriptionModel, SubscriptionState>() {
        @Override
        protected SubscriptionState applySafe(final SubscriptionModel input) {
            return input.getState();
        }
    };

    /**
     * True for subscriptions whose state counts as subscribed.
     */
    public static final Predicate<SubscriptionModel> IS_SUBSCRIBED = new NullIsFalsePredicate<SubscriptionModel>() {
        // A model passes when its state is SUBSCRIBED or SUBSCRIBED_WITHOUT_MAIL, whatever its
        // type; UNSUBSCRIBED models fail.
        @Override
        protected boolean applySafe(final SubscriptionModel input) {
            return input.getState().isSubscribed();
        }
    };

    private final ItemId _itemId;

    private final PersonId _subscriberId;

    private final SubscriptionState _state;

    private final SubscriptionType _type;

    /**
     * Stores the arguments as given; nothing here checks for null, even though the getters are
     * marked non-null.
     */
    public SubscriptionModel(final ItemId itemId, final PersonId subscriberId, final SubscriptionState state,
            final SubscriptionType type) {
        _itemId = itemId;
        _subscriberId = subscriberId;
        _state = state;
        _type = type;
    }

    @Nonnull
    public ItemId getItemId() {
        return _itemId;
    }

    @Nonnull
    public PersonId getSubscriberId() {
        return _subscriberId;
    }

    @Nonnull
    public SubscriptionState getState() {
        return _state;
    }

    @Nonnull
    public SubscriptionType getType() {
        return _type;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("itemId", _itemId)
                .add("subscriberId", _subscriberId)
                .add("state", _state)
                .add("type", _type)
                .toString();
    }
}
