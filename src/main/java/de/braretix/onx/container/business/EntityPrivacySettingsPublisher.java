package de.braretix.onx.container.business;

/**
 * Publishes the privacy settings of entities to the message bus.
 */
public interface EntityPrivacySettingsPublisher {

    /**
     * Publishes the settings of every entity again, not only the changed ones.
     */
    void republishAllEntities();
}
