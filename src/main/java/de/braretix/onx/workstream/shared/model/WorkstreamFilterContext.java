package de.braretix.onx.workstream.shared.model;

/**
 * Which messages a workstream filter shows, relative to the item whose workstream is shown.
 */
public enum WorkstreamFilterContext {
    /** The messages of the item itself. */
    HERE,

    /** The messages of the items the user is subscribed to. */
    DIRECT_SUBSCRIPTIONS,

    /** The messages of the items below the entities the user is subscribed to. */
    INDIRECT_ENTITY_SUBSCRIPTIONS,

    /** The messages of the items below the profiles the user is subscribed to. */
    INDIRECT_PROFILE_SUBSCRIPTIONS,

    /** Both the direct and the indirect subscriptions. */
    INDIRECT_SUBSCRIPTIONS,

    /** The messages of the item and of all items below it. */
    ALL
}
