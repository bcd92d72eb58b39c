/*
 * Mutable bean for one row of the subscriptions table. It has only the default constructor, so its
 * fields are filled through the setters, and each one stays null until set. Unlike
 * SubscriptionModel, it also carries the creation and modification timestamps. The two static
 * Guava functions map a row to its item id or to its subscriber, for transforming collections of
 * rows.
 */
package de.braretix.onx.like.integration.persistence.model;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;

/**
 * A row of the subscriptions table: a person (subscriber) subscribed to an item.
 */
public class DBSubscription {

    public static final Function<DBSubscription, ItemId> GET_ITEM_ID = new NullPermeableFunction<DBSubscription, ItemId>() {
        @Override
        protected ItemId applySafe(final DBSubscription input) {
            return input.getItemId();
        }
    };

    /**
     * Reads getSubscriber; like GET_ITEM_ID, it keeps its mapping in applySafe.
     */
    public static final Function<DBSubscription, PersonId> TO_SUBSCRIBER_ID = new NullPermeableFunction<DBSubscription, PersonId>() {
        @Override
        protected PersonId applySafe(final DBSubscription input) {
            return input.getSubscriber();
        }
    };

    private ItemId _itemId;

    private PersonId _subscriber;

    private SubscriptionState _state;

    private SubscriptionType _type;

    /**
     * The Date instances are stored and returned as they are, so changing a Date after set or get
     * changes this row.
     */
    private Date _createdAt;

    private Date _modifiedAt;

    public ItemId getItemId() {
        return _itemId;
    }

    public void setItemId(final ItemId itemId) {
        _itemId = itemId;
    }

    public PersonId getSubscriber() {
        return _subscriber;
    }

    public void setSubscriber(final PersonId subscriber) {
        _subscriber = subscriber;
    }

    public SubscriptionState getState() {
        return _state;
    }

    public void setState(final SubscriptionState state) {
        _state = state;
    }

    public SubscriptionType getType() {
        return _type;
    }

    public void setType(final SubscriptionType type) {
        _type = type;
    }

    public Date getCreatedAt() {
        return _createdAt;
    }

    public void setCreatedAt(final Date createdAt) {
        _createdAt = createdAt;
    }

    public Date getModifiedAt() {
        return _modifiedAt;
    }

    public void setModifiedAt(final Date modifiedAt) {
        _modifiedAt = modifiedAt;
    }
}
