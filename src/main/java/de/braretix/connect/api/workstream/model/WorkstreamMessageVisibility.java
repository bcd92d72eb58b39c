package de.braretix.connect.api.workstream.model;

/** Visibility of employee generated messages or posts. */
public enum WorkstreamMessageVisibility
{
    /** content is publicly visible */
    PUBLIC,

    /** content is restricted to certain audience */
    RESTRICTED,

    /**
     * content does not have a visibility associated
     */
    UNDEFINED
}
