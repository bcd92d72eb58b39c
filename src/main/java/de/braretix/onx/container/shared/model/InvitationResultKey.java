package de.braretix.onx.container.shared.model;

/**
 * What happened to one person when persons were invited to (or recommended) an entity; the results
 * are counted per key.
 */
public enum InvitationResultKey {

    /** The person was invited. */
    INVITED_INTERNAL,

    /** The person was invited already and was skipped. */
    ALREADY_INVITED_INTERNAL,

    /** The person had asked to join and was made a member. */
    GRANT_TO_MEMBER,

    /** The entity was recommended to the person. */
    RECOMMENDED,

    /** The entity was recommended to the person already. */
    ALREADY_RECOMMENDED
}
