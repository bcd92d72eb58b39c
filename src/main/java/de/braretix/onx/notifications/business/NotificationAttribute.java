package de.braretix.onx.notifications.business;

/**
 * Keys of the additional attributes of a notification of the old notification center.
 */
public enum NotificationAttribute {
    /**
     * The migration reads these keys to rebuild conversation and drive share notifications.
     */
    CONVERSATION_TITLE,
    SHARE_NAME,
    SHARE_ROOT_FOLDER_ID
}
