package de.braretix.onx.container.business;

/**
 * Publishes entities as items to the services that keep item data (permission service).
 */
public interface EntityItemPublishService {

    /**
     * Publishes every entity in one run, so the work grows with their number.
     */
    void publishAllEntities();
}
