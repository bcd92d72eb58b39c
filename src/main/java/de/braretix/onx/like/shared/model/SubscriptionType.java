package de.braretix.onx.like.shared.model;

/**
 * How a subscription came about.
 */
public enum SubscriptionType {
    /** Made by the person (or for a member of an entity). */
    DEFAULT,

    /** Imported as a passive subscription. */
    PASSIVE,

    /** Imported as a recommendation. */
    RECOMMENDED
}
