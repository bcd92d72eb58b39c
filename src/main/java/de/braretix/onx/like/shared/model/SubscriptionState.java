package de.braretix.onx.like.shared.model;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

/**
 * The state of a subscription of a person to an item.
 */
public enum SubscriptionState {
    /** Subscribed, with notification mails. */
    SUBSCRIBED(true, false),

    /** Subscribed, but mails for the item (and the items below it) are blocked. */
    SUBSCRIBED_WITHOUT_MAIL(true, true),

    /** Not subscribed. */
    UNSUBSCRIBED(false, false);

    /**
     * All states that count as subscribed.
     */
    public static final ImmutableSet<SubscriptionState> SUBSCRIBED_SET = Sets.immutableEnumSet(SUBSCRIBED,
            SUBSCRIBED_WITHOUT_MAIL);

    private final boolean _subscribed;

    private final boolean _blockMail;

    private SubscriptionState(final boolean subscribed, final boolean blockMail) {
        _subscribed = subscribed;
        _blockMail = blockMail;
    }

    public boolean isSubscribed() {
        return _subscribed;
    }

    /**
     * @return true if no notification mails are to be sent for an item in this state
     */
    public boolean isBlockMail() {
        return _blockMail;
    }
}
