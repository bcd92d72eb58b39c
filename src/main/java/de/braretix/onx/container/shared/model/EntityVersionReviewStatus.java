package de.braretix.onx.container.shared.model;

/**
 * The state of the review of a version by one reviewer; reviewers review one after another in their
 * order.
 */
public enum EntityVersionReviewStatus {

    /** The reviewer's turn has not come yet. */
    NEW,

    /** It is the reviewer's turn. */
    IN_REVIEW,

    /**
     * The constant order is NEW, IN_REVIEW, ACCEPTED, DECLINED; ordinal() and compareTo follow it.
     */
    ACCEPTED,

    DECLINED
}
