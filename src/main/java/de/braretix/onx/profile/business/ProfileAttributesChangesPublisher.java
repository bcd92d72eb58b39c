package de.braretix.onx.profile.business;



/**
 * Publishes changed profile attributes for other services.
 */
public interface ProfileAttributesChangesPublisher {

    boolean ready();

    void publishAllForProfiles();
}
