/*
 * Immutable value for one subscription to be written as subscribed at a given date; the data
 * service groups such values by getItemId to decide which cached counts to invalidate.
 */
package de.braretix.onx.like.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A subscription of a person to an item that was made at a given date (e.g. when importing old
 * subscriptions). It is written as subscribed.
 */
@ParametersAreNonnullByDefault
public class SubscriptionWithDate {

    private final PersonId _subscriberId;

    private final ItemId _itemId;

    private final Date _subscriptionDate;

    public SubscriptionWithDate(final PersonId subscriberId, final ItemId itemId, final Date subscriptionDate) {
        _subscriberId = subscriberId;
        _itemId = itemId;
        // Copies the date, so later changes to the caller's Date leave this value alone; a null
        // date throws a NullPointerException here.
        _subscriptionDate = new Date(subscriptionDate.getTime());
    }

    @Nonnull
    public PersonId getSubscriberId() {
        return _subscriberId;
    }

    @Nonnull
    public ItemId getItemId() {
        return _itemId;
    }

    @Nonnull
    public Date getSubscriptionDate() {
        // Returns a new copy on each call, so callers cannot change the stored date.
        return new Date(_subscriptionDate.getTime());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("subscriberId", _subscriberId)
                .add("itemId", _itemId)
                .add("subscriptionDate", _subscriptionDate)
                .toString();
    }
}
