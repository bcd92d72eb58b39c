package de.braretix.onx.workstream.shared.model;

/**
 * Which image is shown beside a workstream message.
 */
public enum WorkstreamMessageImagePresentationType {
    /** The image of the author. */
    AUTHOR,

    /** The image of the origin of the message. */
    ORIGIN
}
