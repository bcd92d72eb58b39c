package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableSet;

/**
 * The settings a new child entity takes over from its parent, as configured per parent and child
 * type.
 */
public enum EntityInheritValue {

    /** Stands for all settings; see {@link #EVERYTHING}. */
    ALL,

    /**
     * ALL is not in EVERYTHING, which lists each concrete setting. A new setting has to be added
     * there as well.
     */
    VISIBILITY_SETTING,

    JOIN_SETTING,

    JOIN_REQUEST_SETTING,

    INVITE_SETTING,

    NEWSLETTER_SETTING,

    /** The settings who may make entities children of the entity. */
    CHILD_ENTITY_SETTINGS;

    /**
     * All settings that can be inherited.
     */
    public static final ImmutableSet<EntityInheritValue> EVERYTHING = ImmutableSet.of(VISIBILITY_SETTING, JOIN_SETTING,
            JOIN_REQUEST_SETTING, INVITE_SETTING, NEWSLETTER_SETTING, CHILD_ENTITY_SETTINGS);
}
