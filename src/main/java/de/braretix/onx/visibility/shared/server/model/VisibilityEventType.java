package de.braretix.onx.visibility.shared.server.model;

/**
 * What changed on an entity, so the visibilities of it and the items below it must be recomputed.
 */
public enum VisibilityEventType {

    ENTITY_VISIBILITY,

    /**
     * Parents are stored transitively, so this also touches the parent rows of all descendants.
     */
    ENTITY_PARENTS,

    ENTITY_ADMINS,

    ENTITY_MEMBERS,

    ENTITY_MEMBER_ROLES,

    ENTITY_DELETED
}
