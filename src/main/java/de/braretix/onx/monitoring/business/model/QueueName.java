package de.braretix.onx.monitoring.business.model;

/**
 * The processing queues whose waiting times are measured.
 */
public enum QueueName {
    /** the update events of the items (database queue) */
    UPDATE_EVENT,
    /** the items to (re)index in the search */
    SEARCH_INDEX,
    /** the items whose visibility is to be computed */
    ITEM_VISIBILITY
}
