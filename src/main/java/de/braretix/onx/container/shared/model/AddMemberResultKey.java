package de.braretix.onx.container.shared.model;

/**
 * What happened to one person when persons were added as members; the results are counted per key.
 */
public enum AddMemberResultKey {

    /** The person became a member. */
    MEMBER_ADDED,

    /** The person was a member already. */
    ALREADY_MEMBER
}
