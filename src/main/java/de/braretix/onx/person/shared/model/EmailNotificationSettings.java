package de.braretix.onx.person.shared.model;

/**
 * Which notification emails a person wants.
 */
public interface EmailNotificationSettings {

    /**
     * @return true if the person wants emails about unread notifications that concern him
     */
    boolean isEmailNotificationConcernMe();

    /**
     * @return true if the person wants emails about unread chat messages
     */
    boolean isChatEmailNotificationEnabled();
}
