package de.braretix.onx.container.shared.model;

/**
 * Whether the entities of a type have a duration (start and end), and whether it has a time zone.
 */
public enum EntityDurationTimeOption {

    /** The entities have no duration. */
    OFF,

    /** The entities have a duration in local time. */
    WITHOUT_TIME_ZONE,

    /** The entities have a duration with a time zone. */
    WITH_TIME_ZONE
}
