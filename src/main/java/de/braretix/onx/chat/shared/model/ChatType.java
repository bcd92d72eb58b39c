package de.braretix.onx.chat.shared.model;

/**
 * The kinds of chats of the chat service, as indexed in the search.
 */
public enum ChatType {
    /** A chat between two persons. */
    DIRECT,

    /** A chat of a group of persons. */
    GROUP
}
