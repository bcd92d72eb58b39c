/*
 * Subscription states for an EntityOption; getName returns the constant name, e.g. "UNSUBSCRIBED".
 */
package de.braretix.connect.api.entity.model;

public enum EntitySubscriptionState implements EntityOption.EntityOptionState {
    SUBSCRIBED,
    SUBSCRIBED_WITHOUT_MAIL,
    UNSUBSCRIBED;

    @Override
    public String getName() {
        return name();
    }
}
