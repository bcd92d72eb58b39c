package de.braretix.onx.mobile.model;

/**
 * An enum representing the type of a {@link ResolvedDesktopHistoryToken}.
 */
public enum ResolvedDesktopHistoryTokenType {
    /**
     * Only RESOURCE is built by AnchorToken. The other types are created either through the shared
     * constants or through the public constructor with any id.
     */
    RESOURCE,
    STARTPAGE,
    HOME,
    FILE,
    FOLDER,
    SHARES,
    ALL_ENTITIES,
    NOTIFICATION_CENTER,
    FEED,
    EVENTS,
    CHANNEL,
    CHANNELS,
    TASK,
    TASK_LIST,
    WIKI,
    CHAT,
    NEWS_FEED,
    NEWS_CHANNEL,
    NEWS_CHANNELS,
    NEWS_POST,
    NEWS_COMMENTS,
    PEOPLE_GROUP,
    PEOPLE_GROUPS,
    PEOPLE_USERS,
    PEOPLE_BIRTHDAYS,
    /**
     * An unsupported token type.
     */
    NOT_SUPPORTED,
    /**
     * The token is invalid.
     */
    INVALID
}
