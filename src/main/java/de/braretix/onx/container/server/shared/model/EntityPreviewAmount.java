package de.braretix.onx.container.server.shared.model;

/**
 * How much of an entity its preview (API) shows.
 */
public enum EntityPreviewAmount {

    /** Only the basic data: name, type, images and dates. */
    BASIC,

    /** Everything, including parents, description and dynamic attributes. */
    FULL
}
