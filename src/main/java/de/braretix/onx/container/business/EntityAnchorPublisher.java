package de.braretix.onx.container.business;

/**
 * Publishes the anchors (component markers) of entities to the message bus.
 */
public interface EntityAnchorPublisher {

    /**
     * Publishes the anchors of every entity to the message bus.
     */
    void publishAllEntities();
}
