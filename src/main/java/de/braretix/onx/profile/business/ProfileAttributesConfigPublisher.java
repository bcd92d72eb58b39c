package de.braretix.onx.profile.business;

import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Publishes the profile attributes configuration for other services.
 */
public interface ProfileAttributesConfigPublisher {

    /**
     * Takes Spring's ContextRefreshedEvent, which Spring publishes when the application context is
     * initialized or refreshed.
     */
    void onApplicationEvent(ContextRefreshedEvent event);

    void publishDynamicAttributeConfiguration();

    boolean ready();
}
